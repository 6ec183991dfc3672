package com.talletra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.LinkedList;

// An app of a downloaded ad installed: a shortcut, then the app is opened for its trial. An app removed: its tasks go.
class PackageReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry the package as the data's scheme-specific part. Without data
        // there is nothing to match.
        if (intent.getData() == null) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();
        // A replaced (updated) package is treated as an install.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            installed(service, packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // Both lists are cleared of the package and saved under the service lock.
            synchronized (service) {
                removeTasks(service.downedAppList, packageName);
                removeTasks(service.openAppTaskList, packageName);
                service.saveLists();
            }
        }
    }

    // Handles the downloaded task of the package once: it leaves downedAppList.
    static void installed(DianleOfferHelpService service, String packageName) {
        AdTask task = null;
        synchronized (service) {
            for (int i = 0; i < service.downedAppList.size(); i++) {
                if (((AdTask) service.downedAppList.get(i)).getPackageName().equals(packageName)) {
                    // The task is removed under the lock, so only the first caller gets it when
                    // the broadcast and DownloadPollTask both see the install.
                    task = (AdTask) service.downedAppList.remove(i);
                    service.saveLists();
                    break;
                }
            }
        }
        if (task != null) {
            // The shortcut and openApp run after the lock has been released.
            DianleOfferHelpService.createShortcut(service, packageName);
            service.openApp(task);
        }
    }

    private static void removeTasks(LinkedList list, String packageName) {
        // Removal goes through the iterator, since removing through the list during the loop would
        // throw ConcurrentModificationException.
        for (Iterator it = list.iterator(); it.hasNext();) {
            if (((AdTask) it.next()).getPackageName().equals(packageName)) {
                it.remove();
            }
        }
    }

    PackageReceiver(DianleOfferHelpService service) {
        this.service = service;
    }

    private final DianleOfferHelpService service;
}
