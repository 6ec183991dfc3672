package com.talletra;

import android.content.DialogInterface;
import android.content.Intent;

class StopDownloadDialogListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent((new StringBuilder(String.valueOf(activity.getPackageName()))).append(".")
                .append("android.intent.action.stop_downloading_app").toString());
        intent.putExtra("title", downloadTitle);
        intent.putExtra("mId", notificationId);
        activity.sendBroadcast(intent);
        activity.finish();
    }

    StopDownloadDialogListener(DianleOfferActivity activity, String downloadTitle, int notificationId) {
        this.activity = activity;
        this.downloadTitle = downloadTitle;
        this.notificationId = notificationId;
    }

    private final DianleOfferActivity activity;
    private final String downloadTitle;
    private final int notificationId;

}
