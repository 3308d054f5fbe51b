package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;
import android.os.Message;

class PrintStatusHandler extends Handler {
	private final PrinterMainActivity activity;

	PrintStatusHandler(PrinterMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Results arriving while paused wait in pendingStatus; only the latest one is kept.
	 */
	private boolean isActive = true;
	private int pendingStatus = -1;

	private void showResultDialog(int message) {
		// Every result closes the progress dialog and removes dialog 2; results 3, 5 and 4 then
		// show dialogs 4, 7 and 8.
		switch(message) {
		case 2:
			this.activity.progressDialog.dismissDialog();
			this.activity.removeDialog(2);
			break;
		case 3:
			this.activity.progressDialog.dismissDialog();
			this.activity.removeDialog(2);
			this.activity.showDialog(4);
			break;
		case 5:
			this.activity.progressDialog.dismissDialog();
			this.activity.removeDialog(2);
			this.activity.showDialog(7);
			break;
		case 6:
			this.activity.progressDialog.dismissDialog();
			this.activity.removeDialog(2);
			break;
		case 4:
			this.activity.progressDialog.dismissDialog();
			this.activity.removeDialog(2);
			this.activity.showDialog(8);
			break;
		default:
			break;
		}
	}

	public void resume() {
		this.isActive = true;

		if (pendingStatus != -1) {
			showResultDialog(pendingStatus);
			pendingStatus = -1;
		}
	}

	public void pause() {
		this.isActive = false;
	}

	@Override
	public void handleMessage(Message msg) {
		int message = msg.getData().getInt("messenger");

		// Progress updates apply even while paused; only result dialogs wait for resume.
		if (message == 1) {
			this.activity.progressDialog.updateStatus(msg.getData().getIntArray("stat"));
		} else {
			if (this.isActive) {
				showResultDialog(message);
			} else {
				this.pendingStatus = message;
			}
		}
	}
}
