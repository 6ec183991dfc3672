package com.talletra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The offer wall's requests to the service: download an ad's app, open an installed one, stop a download.
class DownloadReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions carry the host's package name, matching what OfferJavascriptInterface sends, so
        // each app with the library gets only its own requests.
        String prefix = context.getPackageName() + ".android.intent.action.";
        if (action.equals(prefix + "add_downloading_app")) {
            AdTask task = AdTask.fromJson(intent.getStringExtra("ad"));
            // The click is reported before the download starts.
            service.reportAdClick(task.getPackageName(), task.getAdId());
            service.startDownload(task);
        } else if (action.equals(prefix + "add_open_app")) {
            AdTask task = AdTask.fromJson(intent.getStringExtra("ad"));
            service.recordOpenTask(task);
            service.openApp(task);
        } else if (action.equals(prefix + "stop_downloading_app")) {
            stopDownload(intent.getIntExtra("mId", -1));
        }
    }

    /**
     * Only the first task whose notifier has this id is stopped. A missing extra gives -1, which
     * matches only a notifier with id -1. DownloadRunnable then sees the stop and deletes the
     * file.
     */
    private void stopDownload(int notificationId) {
        synchronized (service) {
            for (int i = 0; i < service.pendingDownloads.size(); i++) {
                AdTask task = (AdTask) service.pendingDownloads.get(i);
                if (task.notifier != null && task.notifier.id == notificationId) {
                    task.notifier.stop();
                    service.pendingDownloads.remove(i);
                    service.saveLists();
                    return;
                }
            }
        }
    }

    DownloadReceiver(DianleOfferHelpService service) {
        this.service = service;
    }

    private final DianleOfferHelpService service;
}
