package com.talletra;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

// Shows the "toast" text of the service's messages on the main thread.
class ToastHandler extends Handler {
    public void handleMessage(Message message) {
        String text = message.getData().getString("toast");
        // A missing or blank "toast" shows nothing.
        if (text != null && !text.trim().equals("")) {
            Toast.makeText(service, text, Toast.LENGTH_LONG).show();
        }
    }

    ToastHandler(DianleOfferHelpService service) {
        // Bound to the main looper, so messages sent from worker threads still toast on the main
        // thread.
        super(Looper.getMainLooper());
        this.service = service;
    }

    private final DianleOfferHelpService service;
}
