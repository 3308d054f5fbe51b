package jp.co.fenrovex.bsd.android.aepp.activity;

import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;

class TempCopyDeleteRunnable implements Runnable {
	private final PrinterMainActivity activity;

	TempCopyDeleteRunnable(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// Deletes the temp copies among activity.imageUris each time it runs.
		MediaFileUtils.deleteUris(activity.imageUris);
	}
};
