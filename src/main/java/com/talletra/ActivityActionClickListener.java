package com.talletra;

import android.view.View;

class ActivityActionClickListener implements View.OnClickListener {
    public void onClick(View view) {
        AppUtils.openWirelessSettings(activity);
    }

    ActivityActionClickListener(DianleOfferActivity activity) {
        this.activity = activity;
    }

    private final DianleOfferActivity activity;
}
