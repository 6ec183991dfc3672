package com.talletra;

import java.util.TimerTask;

/**
 * Starts the foreground polling for the task's trial when the timer fires.
 */
class OpenAppTask extends TimerTask {
    public void run() {
        service.startStatusPolling(task);
    }

    OpenAppTask(DianleOfferHelpService service, AdTask task) {
        this.service = service;
        this.task = task;
    }

    private final DianleOfferHelpService service;
    private final AdTask task;
}
