package com.talletra;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

// Downloads an ad's app to <sd card>/download/<package>.apk, then reports it and asks to install it.
class DownloadRunnable implements Runnable {
    /**
     * There are three outcomes. Stopped: the file is deleted. Failed: the file is deleted, a toast
     * is shown and the task is dropped. Complete: the task moves to downedAppList, the ad id is
     * recorded, the download is reported and an install is requested.
     */
    public void run() {
        File file = new File(PropertyFileStore.getSdCardPath() + "/download", task.getPackageName() + ".apk");
        ProgressNotifier notifier = task.notifier;
        Timer timer = null;
        boolean complete = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.getDownloadUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // This is -1 when the server sends no length, which switches to the timer-driven
            // progress below.
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            if (length <= 0) {
                // no length to measure by: the progress grows on its own until the file is there
                timer = new Timer();
                timer.schedule(new DownloadProgressTask(notifier, file.getName()), 0, 1000);
            }
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while (!notifier.stopped && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // For example, 3 MB of 12 MB gives 25. Progress is published only when the percent
                // rises, so there are at most 100 updates.
                int percent = length > 0 ? (int) (done * 100 / length) : 0;
                if (percent > (int) notifier.percent) {
                    notifier.percent = percent;
                    notifier.publishProgress("已经下载" + percent + "%", file.getName());
                }
            }
            out.close();
            in.close();
            // A short body (done < length) counts as a failure. With no length, any end of stream
            // counts as complete.
            complete = !notifier.stopped && (length <= 0 || done == length);
        } catch (Exception e) {
            complete = false;
        } finally {
            if (timer != null) {
                timer.cancel();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (notifier.stopped) {
            // stopped from the notification: the receiver has dropped the task already
            file.delete();
            return;
        }
        // The notification's progress ends here, before either result is handled.
        notifier.stop();
        if (!complete) {
            file.delete();
            service.showToast(task.getAppName() + "下载失败，请稍后重试");
            synchronized (service) {
                service.pendingDownloads.remove(task);
            }
            return;
        }
        synchronized (service) {
            service.pendingDownloads.remove(task);
            service.downedAppList.add(task);
            service.saveLists();
        }
        String ids = AppUtils.getPreference(service, "downed_ad_ids_key");
        // The ids form a list with a comma after each, such as "12,34,".
        AppUtils.setPreference(service, "downed_ad_ids_key", ids + task.getAdId() + ",");
        PointsManager.getInstance(service).reportAd(task);
        service.installApk(file, task);
    }

    DownloadRunnable(DianleOfferHelpService service, AdTask task) {
        this.service = service;
        this.task = task;
    }

    private final DianleOfferHelpService service;
    private final AdTask task;
}
