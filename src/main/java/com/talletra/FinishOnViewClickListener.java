package com.talletra;

import android.view.View;

class FinishOnViewClickListener implements View.OnClickListener {

    public void onClick(View view) {
        activity.finish();
    }

    FinishOnViewClickListener(DianleOfferActivity activity) {
        this.activity = activity;
    }

    private final DianleOfferActivity activity;
}
