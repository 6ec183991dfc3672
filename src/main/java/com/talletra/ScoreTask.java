package com.talletra;

import java.util.Timer;
import java.util.TimerTask;

// Tells the user, one at a time, of the points that installs have earned.
class ScoreTask extends TimerTask {
    public void run() {
        AdTask task = (AdTask) DianleOfferHelpService.pointsAddedList.poll();
        if (task != null) {
            service.showToast("安装" + task.getAppName() + "获得" + task.getPointNumber() + task.getPointName() + "！");
        }
        if (DianleOfferHelpService.pointsAddedList.isEmpty()) {
            timer.cancel();
        }
    }

    ScoreTask(DianleOfferHelpService service, Timer timer) {
        this.service = service;
        this.timer = timer;
    }

    private final DianleOfferHelpService service;
    private final Timer timer;
}
