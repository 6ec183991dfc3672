/*
 * A timer task that reports a percentage computed from its own tick count n as
 * floor(100·(1−e^(−0.01n))): 0 at n=1 and 63 at n=100. It cancels itself at n=461, when the value
 * first reaches 99.
 */
package com.talletra;

import java.util.TimerTask;

class DownloadProgressTask extends TimerTask {

	int progress = 1;
	final ProgressNotifier notifier;
	private final String fileName;

	DownloadProgressTask(ProgressNotifier notifier, String fileName) {
		super();
		this.notifier = notifier;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		notifier.percent = Math.floor((1.0 - Math.exp(-0.01 * progress))* 100);
		// Splitting on the decimal point drops the ".0" of the double, so 63.0 becomes 63 before
		// the fixed prefix and the "%" are added.
		notifier.publishProgress("已经下载"+ String.valueOf(Math.floor((1.0 - Math.exp(-0.01 * progress)) * 100)).split("[.]")[0] + "%", fileName);
		if (Math.floor((1.0 - Math.exp(-0.01 * progress)) * 100) >= 99) {
			cancel();
		}
		progress++;
	}

}
