package com.talletra;

import java.util.Timer;
import java.util.TimerTask;

// Tells the user, one at a time, of the points that finished tasks have earned.
class CoinTask extends TimerTask {
    public void run() {
        AdTask task = (AdTask) DianleOfferHelpService.pointsPendingList.poll();
        if (task != null) {
            service.showToast("完成" + task.getAppName() + "任务获得" + task.getPointNumber() + task.getPointName() + "！");
        }
        if (DianleOfferHelpService.pointsPendingList.isEmpty()) {
            timer.cancel();
        }
    }

    CoinTask(DianleOfferHelpService service, Timer timer) {
        this.service = service;
        this.timer = timer;
    }

    private final DianleOfferHelpService service;
    private final Timer timer;
}
