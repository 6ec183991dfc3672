package com.talletra;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.lastUrl.contains("adlist.php") && activity.currentUrl.contains("cardview.php")) {
                activity.webView.reload();
                return false;
            }
            if (activity.webView.canGoBack()) {
                activity.webView.goBack();
                if (activity.pageState == 2) {
                    activity.pageState = 1;
                    activity.updatePageState();
                }
                return true;
            } else {
                return activity.handleBack();
            }
        } else {
            return false;
        }
    }

    BackKeyListener(DianleOfferActivity activity) {
        this.activity = activity;
    }

    private final DianleOfferActivity activity;
}
