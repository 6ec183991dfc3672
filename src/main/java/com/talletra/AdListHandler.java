/*
 * Main-thread Handler that passes ad list results to the listeners stored on PointsManager. Codes
 * 0 and 1 call getAdListListener with a failure String or a success List; codes 2 and 3 do the
 * same for getAdTaskListListener; other codes are ignored. It also runs the Runnables the worker
 * tasks post to it.
 */
package com.talletra;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

class AdListHandler extends Handler
{
	final PointsManager manager;

	AdListHandler(PointsManager pmgr)
	{
		// Bound to the main looper, so listener callbacks run on the UI thread whichever thread
		// created the manager.
		super(Looper.getMainLooper());
		this.manager = pmgr;
	}

	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 0:
			String str1 = (String)paramMessage.obj;
			this.manager.getAdListListener.getAdListFailed(str1);
			break;
		case 1:
			List localList1 = (List)paramMessage.obj;
			this.manager.getAdListListener.getAdListSucceeded(localList1);
			break;
		case 2:
			String str2 = (String)paramMessage.obj;
			this.manager.getAdTaskListListener.getAdListFailed(str2);
			break;
		case 3:
			List localList2 = (List)paramMessage.obj;
			this.manager.getAdTaskListListener.getAdListSucceeded(localList2);
		}
	}
}
