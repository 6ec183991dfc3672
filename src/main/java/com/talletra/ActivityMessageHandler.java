package com.talletra;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class ActivityMessageHandler extends Handler {

	ActivityMessageHandler(DianleOfferActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			activity.progressLayout.setVisibility(View.GONE);
			activity.progressText.setText("0%");
			break;

		case 0:
			if (message.obj != null) {
				Integer integer = (Integer) message.obj;
				activity.progressText.setText((new StringBuilder(String.valueOf(integer)))
						.append("%").toString());
			}
			break;

		case 7:
			Bundle bundle = message.getData();
			if (bundle != null) {
				String s = bundle.getString("toast");
				if (s != null && !s.trim().equals(""))
					Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private final DianleOfferActivity activity;
}
