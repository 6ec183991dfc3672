package com.talletra;

import java.util.LinkedList;
import java.util.TimerTask;

// Finds downloaded apps that were installed while the service missed the broadcast.
class DownloadPollTask extends TimerTask {
    public void run() {
        LinkedList downed;
        // The list is copied under the service lock because installed() takes the same lock and
        // removes from it while this loop runs.
        synchronized (service) {
            downed = new LinkedList(service.downedAppList);
        }
        for (int i = 0; i < downed.size(); i++) {
            String packageName = ((AdTask) downed.get(i)).getPackageName();
            if (HttpRequester.isInstalled(service, packageName)) {
                PackageReceiver.installed(service, packageName);
            }
        }
    }

    DownloadPollTask(DianleOfferHelpService service) {
        this.service = service;
    }

    private final DianleOfferHelpService service;
}
