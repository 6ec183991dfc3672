package com.talletra;

import android.content.DialogInterface;

class FinishOnDialogClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

    FinishOnDialogClickListener(DianleOfferActivity activity) {
        this.activity = activity;
    }

    private final DianleOfferActivity activity;
}
