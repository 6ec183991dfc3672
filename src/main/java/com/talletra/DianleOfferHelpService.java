package com.talletra;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DianleOfferHelpService extends Service {
    LinkedList downedAppList = new LinkedList();
    LinkedList pendingDownloads = new LinkedList();
    static LinkedList extraAppList = new LinkedList();
    LinkedList openAppTaskList = new LinkedList();
    public static LinkedList pointsAddedList = new LinkedList();
    public static LinkedList pointsPendingList = new LinkedList();
    public static AdTask currentTask = null;
    private static Executor downloadExecutor;
    private Handler toastHandler = new ToastHandler(this);
    private static IntentFilter packageFilter;
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
    private static IntentFilter downloadFilter;
    private BroadcastReceiver packageReceiver = new PackageReceiver(this);
    private Timer pollTimer;
    Intent lastIntent;
    static boolean isRunning = false;

    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (ApiConstants.traceStep == 1) {
            ApiConstants.traceLog += "onStart";
            ApiConstants.traceStep++;
        }
        lastIntent = intent;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
        unregisterReceiver(packageReceiver);
        pollTimer.cancel();
        // restart itself with the last start intent
        if (lastIntent != null) {
            startService(lastIntent);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        if (ApiConstants.traceStep == 0) {
            ApiConstants.traceLog += "onCreate";
            ApiConstants.traceStep++;
        }
        initReceivers();
        loadLists();
        if (downloadExecutor == null) {
            downloadExecutor = Executors.newFixedThreadPool(4);
        }
        startPollTimer();
    }

    private void initReceivers() {
        packageFilter = new IntentFilter("com.downapp_receive");
        packageFilter.addDataScheme("package");
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        packageFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        registerReceiver(packageReceiver, packageFilter, Context.RECEIVER_NOT_EXPORTED);
        downloadFilter = new IntentFilter();
        downloadFilter.addAction(new StringBuilder(String.valueOf(getPackageName())).append(".")
                .append("android.intent.action.add_downloading_app").toString());
        downloadFilter.addAction(new StringBuilder(String.valueOf(getPackageName())).append(".")
                .append("android.intent.action.stop_downloading_app").toString());
        downloadFilter.addAction(new StringBuilder(String.valueOf(getPackageName())).append(".")
                .append("android.intent.action.add_open_app").toString());
        downloadFilter.addAction(new StringBuilder(String.valueOf(getPackageName())).append(".")
                .append("android.intent.action.downedapp.tip").toString());
        downloadFilter.addAction(new StringBuilder(String.valueOf(getPackageName())).append(".")
                .append("android.intent.action.downedapp.circletimer").toString());
        downloadFilter.addAction(new StringBuilder(String.valueOf(getPackageName())).append(".")
                .append("android.intent.action.downedapp.tasktip").toString());
        downloadFilter.addAction(new StringBuilder(String.valueOf(getPackageName())).append(".")
                .append("android.intent.action.downedapp.abroadoffer").toString());
        downloadFilter.addAction(new StringBuilder(String.valueOf(getPackageName())).append(".")
                .append("android.intent.action.add_abroad_points").toString());
        registerReceiver(downloadReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void submitDownloadTask(AdTask downedAppTask) {
        downloadExecutor.execute(new DownloadRunnable(this, downedAppTask));
    }

    synchronized void saveLists() {
        AppUtils.setPreference(this, "openAppTaskList", AppUtils.toJsonArray(openAppTaskList));
        AppUtils.setPreference(this, "downedAppList", AppUtils.toJsonArray(downedAppList));
    }

    void loadLists() {
        this.openAppTaskList = AppUtils.readLinkedList(this, "openAppTaskList");
        this.downedAppList = AppUtils.readLinkedList(this, "downedAppList");
    }

    boolean containsApp(LinkedList list, AdTask task) {
        for (int i = 0; i < list.size(); i++) {
            if (((AdTask) list.get(i)).getPackageName().equals(task.getPackageName())
                    && ((AdTask) list.get(i)).getTaskType() == task.getTaskType()) {
                return true;
            }
        }
        return false;
    }

    void recordOpenTask(AdTask task) {
        for (int i = 0; i < openAppTaskList.size(); i++) {
            if (((AdTask) openAppTaskList.get(i)).getPackageName().equals(task.getPackageName())) {
                openAppTaskList.remove(i);
                break;
            }
        }
        if (task.getTaskType() == 1) {
            openAppTaskList.add(task);
            saveLists();
        } else if (task.getTaskCount() <= 0 || task.getTaskType() != 0 && task.getTaskType() != 2) {
            openAppTaskList.add(task);
            saveLists();
            HttpRequester.trackPackage(task.getPackageName());
        }
    }

    synchronized void startDownload(AdTask task) {
        String str = PropertyFileStore.getSdCardPath();
        File file = new File(new StringBuilder(String.valueOf(str)).append("/download").toString());
        if (str == null || !file.exists() && !file.mkdirs()) {
            return;
        }
        file = new File(new StringBuilder(String.valueOf(str)).append("/download").toString(),
                new StringBuilder(String.valueOf(task.getPackageName())).append(".apk").toString());
        if (file.exists() && AppUtils.isApkValid(this, file.getPath())) {
            installApk(file, task);
            task.setProperty("ad_opentime", "1");
            downedAppList.add(task);
            saveLists();
            return;
        }
        try {
            if (containsApp(pendingDownloads, task)) {
                Toast.makeText(this, new StringBuilder(String.valueOf(task.getAppName())).append(" 已加入下载任务中或已下载完成！")
                        .toString(), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, new StringBuilder(String.valueOf(task.getAppName())).append("已加入下载队列...请稍候...")
                    .toString(), Toast.LENGTH_LONG).show();
            HttpRequester.trackPackage(task.getPackageName());
            ProgressNotifier notifier = new ProgressNotifier(this, task.getDownloadUrl(),
                    task.getAppName());
            task.notifier = notifier;
            task.notifier.setIconUrl(task.getIconUrl());
            pendingDownloads.add(task);
            saveLists();
            submitDownloadTask(task);
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void startPollTimer() {
        pollTimer = new Timer();
        pollTimer.schedule(new DownloadPollTask(this), 0, 1000);
    }

	final boolean openApp(AdTask task) {
        int flag = 1;
        int i = 0;
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(task.getPackageName());
        if (intent == null) {
            List list = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            ApplicationInfo ai = null;
            int index = 0;
            while (i < list.size()) {
                ai = (ApplicationInfo) list.get(i);
                if (ai.packageName.equalsIgnoreCase(task.getPackageName())) {
                    index = 1;
                    break;
                }
                i++;
            }
            if (index == 0) {
                flag = 0;
            } else {
                flag = 1;
            }
        } else {
            startActivity(intent);
            flag = 1;
        }
        if (flag == 0) {
            return false;
        } else {
            String toast = task.getTip();
            if (toast == null || toast.trim().equals("")) {
                String prop = task.getTaskAction();
                if (prop == null || !prop.equals("注册")) {
                    toast = new StringBuilder("温馨提示：请试用").append(task.getAppName()).append("，然后体验30秒以获得积分！ ")
                            .toString();
                } else {
                    toast = new StringBuilder("温馨提示：请试用").append(task.getAppName()).append("，然后注册以获得积分 ！")
                            .toString();
                }
            }
            showToast(toast);
            Timer timer = new Timer();
            TimerTask timertask = new OpenAppTask(this, task);
            timer.schedule(timertask, 400);
            return true;
        }
    }

	static final boolean createShortcut(Context context, String packageName) {
        String shortCutName = "unknown";
        String activityName = null;
        int icon = 0;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        List apps = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo app = (ResolveInfo) apps.get(i);
            if (app.activityInfo.packageName.equals(packageName)) {
                shortCutName = app.loadLabel(pm).toString();
                activityName = app.activityInfo.name;
                icon = app.activityInfo.applicationInfo.icon;
                break;
            }
        }
        if (activityName == null) {
            return false;
        }
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra("android.intent.extra.shortcut.NAME", shortCutName);
        shortcutintent.putExtra("duplicate", false);
        ComponentName comp = new ComponentName(packageName, activityName);
        shortcutintent.putExtra("android.intent.extra.shortcut.INTENT",
                new Intent("android.intent.action.MAIN").setComponent(comp));
        Context packageContext = null;
        if (context.getPackageName().equals(packageName)) {
            packageContext = context;
        } else {
            try {
                packageContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException nnfe) {
                nnfe.printStackTrace();
            }
        }

        if (packageContext != null) {
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(packageContext, icon);
            shortcutintent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconRes);
        }
        context.sendBroadcast(shortcutintent);
        return true;
    }

    void addScore(AdTask task, Context context) {
        if (ApiConstants.traceStep == 2) {
            ApiConstants.traceLog += "ap";
            ApiConstants.traceStep++;
        }
        String prop = PropertyFileStore.getSdCardPath();
        if (prop == null) {
            return;
        }
        ApiClient apiclient = ApiClient.getInstance(this);
        if (task.getTaskType() != 1 && task.getTaskType() != 2 && task.getTaskType() != 0) {
            boolean isAddScore = apiclient.reportAdInstall(task);
            if (isAddScore) {
                Intent localIntent = new Intent();
                localIntent.setAction(new StringBuilder(String.valueOf(context.getPackageName())).append(".")
                        .append("action.add_score.success").toString());
                localIntent.putExtra("number", task.getPointNumber());
                localIntent.putExtra("name", task.getPointName());
                localIntent.putExtra("app_name", task.getAppName());
                sendBroadcast(localIntent);
                pointsAddedList.add(task);
                task.status = 1;
                AppUtils.setPreference(context, "is_add_point_just_now", "true");
            } else {
                task.failCount++;
                if (task.failCount > 1) {
                    task.status = 3;
                }
            }

        } else {
            boolean addPoint = apiclient.reportTaskDone(task.getTaskId(), task.getAdId());
            if (addPoint) {
                task.status = 1;
                pointsPendingList.add(task);
            }
        }
    }

    void showToast(String str) {
        Bundle data = new Bundle();
        data.putString("toast", str);
        Message msg = new Message();
        msg.setData(data);
        toastHandler.sendMessageDelayed(msg, 0);
    }

	final void installApk(File file, AdTask task) {
        if (!AppUtils.isApkValid(this, file.getPath())) {
            showToast(new StringBuilder(String.valueOf(task.getAppName())).append("下载出现错误").toString());
            return;
        }
        if (!task.getQuietFlag().equals("1")) {
            showToast(new StringBuilder(String.valueOf(task.getAppName())).append("已下载成功，官方已验证，请放心安装试用").toString());
        }
        if (Settings.Secure.getInt(getContentResolver(), "install_non_market_apps", 0) == 0) {
            new Timer().schedule(new InstallPermissionTask(this), 3500);
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    final void startStatusPolling(AdTask downedAppTask) {
        new Timer().schedule(new AppStatusTask(this, downedAppTask), 0, 1000);
    }

    final void processScoreQueue() {
        if (pointsAddedList.size() == 0) {
            return;
        }
        Timer timer = new Timer();
        timer.schedule(new ScoreTask(this, timer), 0, 3500);
    }

    final void processCoinQueue() {
        if (pointsPendingList.size() == 0) {
            return;
        }
        Timer timer = new Timer();
        timer.schedule(new CoinTask(this, timer), 0, 3500);
    }

    private boolean launchApp(String packageName) {
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        startActivity(intent);
        return true;
    }

    final void reportAppOpened(AdTask task) {
        if (ApiConstants.traceStep == 2) {
            ApiConstants.traceLog += "ap";
            ApiConstants.traceStep++;
        }
        if (PropertyFileStore.getSdCardPath() == null) {
            return;
        }
        boolean isAddScore = ApiClient.getInstance(this).reportAdInstall(task);
        if (isAddScore) {
            HttpRequester.trackRewardedPackage(task.getPackageName());
        }
    }

    void reportAdClick(String packageName, String adId) {
        PointsManager.getInstance(this).reportEvent(
                new StringBuilder("ad_id=").append(adId).append("&packageName=").append(packageName).toString());
    }
}
