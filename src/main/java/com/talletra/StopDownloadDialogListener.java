package com.talletra;

import android.content.DialogInterface;
import android.content.Intent;

class StopDownloadDialogListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent((new StringBuilder(String.valueOf(activity.getPackageName()))).append(".")
                .append("android.intent.action.stop_downloading_app").toString());
        intent.putExtra("title", downloadTitle);
        intent.putExtra("mId", appId);
        activity.sendBroadcast(intent);
        activity.finish();
    }

    StopDownloadDialogListener(DianleOfferActivity activity, String downloadTitle, int appId) {
        this.activity = activity;
        this.downloadTitle = downloadTitle;
        this.appId = appId;
    }

    private final DianleOfferActivity activity;
    private final String downloadTitle;
    private final int appId;

}
