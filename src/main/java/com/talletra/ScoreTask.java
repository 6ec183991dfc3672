package com.talletra;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

// Tells the user, one at a time, of the points that installs have earned.
class ScoreTask extends TimerTask {
    public void run() {
        // poll gives null on an empty list, so a run with nothing queued shows no toast.
        AdTask task = (AdTask) tasks.poll();
        if (task != null) {
            service.showToast(String.format(message, task.getAppName(), task.getPointNumber(), task.getPointName()));
        }
        // The timer is cancelled once the list is empty, so it serves only one batch of points.
        if (tasks.isEmpty()) {
            timer.cancel();
        }
    }

    ScoreTask(DianleOfferHelpService service, Timer timer) {
        this(service, timer, DianleOfferHelpService.pointsAddedList, "安装%s获得%d%s！");
    }

    ScoreTask(DianleOfferHelpService service, Timer timer, LinkedList tasks, String message) {
        this.service = service;
        this.timer = timer;
        this.tasks = tasks;
        this.message = message;
    }

    private final DianleOfferHelpService service;
    private final Timer timer;
    private final LinkedList tasks;
    private final String message;
}
