package com.talletra;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

    FinishOnCancelListener(DianleOfferActivity activity) {
        this.activity = activity;
    }

    private final DianleOfferActivity activity;
}
