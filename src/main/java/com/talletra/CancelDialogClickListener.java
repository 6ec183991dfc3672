package com.talletra;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

    CancelDialogClickListener(DianleOfferActivity activity) {
        this.activity = activity;
    }

    private final DianleOfferActivity activity;
}
