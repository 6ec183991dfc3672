package com.talletra;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import java.util.List;
import java.util.TimerTask;

// Rewards a task once its app has been in the foreground for 30 seconds, the trial that openApp asks for.
class AppStatusTask extends TimerTask {
    private static final long TRIAL_MS = 30000;

    /**
     * When the app is in the foreground at a tick, the whole time since the last tick counts. With
     * ticks 10 s apart, three foreground ticks reach 30000. A background tick only moves lastTick.
     */
    public void run() {
        long now = SystemClock.elapsedRealtime();
        if (isInForeground()) {
            foregroundMs += now - lastTick;
        }
        lastTick = now;
        if (foregroundMs < TRIAL_MS) {
            return;
        }
        service.addScore(task, service);
        if (task.status == 0 && task.failCount > 0) {
            return; // a failed report is made again on the next tick, until the task fails
        }
        // Cancelled before the queues are drained, so this task won't report again on a later
        // tick.
        cancel();
        service.processScoreQueue();
        service.processCoinQueue();
    }

    /**
     * A process matches only if its name equals the package name exactly, so a process named
     * "pkg:remote" doesn't count.
     */
    private boolean isInForeground() {
        ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        List processes = am.getRunningAppProcesses();
        for (int i = 0; processes != null && i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) processes.get(i);
            if (info.processName.equals(task.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    AppStatusTask(DianleOfferHelpService service, AdTask task) {
        this.service = service;
        this.task = task;
    }

    private final DianleOfferHelpService service;
    private final AdTask task;
    private long foregroundMs = 0;
    private long lastTick = SystemClock.elapsedRealtime();
}
