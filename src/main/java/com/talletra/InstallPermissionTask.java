package com.talletra;

import android.content.Intent;
import android.provider.Settings;

import java.util.TimerTask;

// Opens the security settings, where installing from unknown sources can be allowed.
class InstallPermissionTask extends TimerTask {
    public void run() {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        // Started from a service, which has no task, so FLAG_ACTIVITY_NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    InstallPermissionTask(DianleOfferHelpService service) {
        this.service = service;
    }

    private final DianleOfferHelpService service;
}
