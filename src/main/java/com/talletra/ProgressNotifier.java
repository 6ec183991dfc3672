package com.talletra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

// The notification of one download; tapping it asks whether to stop the download.
class ProgressNotifier {
    /**
     * The channel id is shared by every download; creating a channel whose id already exists does
     * not add a second one.
     */
    private static final String CHANNEL_ID = "talletra_downloads";
    private static int nextId = 1;

    final int id;
    double percent = 0;
    volatile boolean stopped = false;
    private final DianleOfferHelpService service;
    private final String appName;
    private String iconUrl = "";
    private final NotificationManager manager;

    ProgressNotifier(DianleOfferHelpService service, String url, String appName) {
        this.service = service;
        this.appName = appName;
        // nextId is shared by all instances, so it is taken under the class lock. Two downloads
        // started on different threads thus never share an id, which serves as both the
        // notification id and the tap's request code.
        synchronized (ProgressNotifier.class) {
            this.id = nextId++;
        }
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
    }

    void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    // Shows the text and the percent; the name of the file being written stands under them.
    synchronized void publishProgress(String text, String fileName) {
        // The check sits inside the lock that stop() also takes, so once stop() has returned, no
        // later publish can post the cancelled notification again.
        if (stopped) {
            return;
        }
        Intent intent = new Intent(service, DianleOfferActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", appName);
        intent.putExtra("mId", id);
        // The download's id as request code keeps one PendingIntent per download, and
        // FLAG_UPDATE_CURRENT puts the latest extras in it.
        PendingIntent tap = PendingIntent.getActivity(service, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(appName)
                .setContentText(text)
                .setSubText(fileName)
                .setProgress(100, (int) percent, false)
                .setOngoing(true)
                .setContentIntent(tap)
                .build();
        manager.notify(id, notification);
    }

    // Ends the download's notification; a stopped download publishes no more.
    synchronized void stop() {
        stopped = true;
        manager.cancel(id);
    }
}
