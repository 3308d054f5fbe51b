/*
 * Receives PrintJobThread's messages on the handler's thread. Message 1 carries a status array for
 * the progress dialog; any other value is a final result that closes the progress dialog and may
 * open a result dialog. Between pause and resume a result is held instead of shown, and resume
 * shows it, so results arriving in that window are not dropped.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;
import android.os.Message;

class PrintStatusHandler extends Handler {
	private final PrinterMainActivity activity;

	PrintStatusHandler(PrinterMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Starts true so results are shown before any pause call.
	 */
	private boolean isActive = true;
	/**
	 * -1 means nothing is pending; only the last result received while paused is kept.
	 */
	private int pendingStatus = -1;

	private void showResultDialog(int message) {
		// Every result closes the progress dialog and removes its dialog; results 3, 5 and 4 then
		// show the print end, no connection and busy dialogs.
		switch(message) {
		// Result 2 follows a user cancel; the cancel button has already called dismissDialog, so
		// that call here finds nothing open.
		case 2:
			this.activity.progressDialog.dismissDialog();
			this.activity.removeDialog(PrinterMainActivity.DLG_ID_PRINT_PROC_BAR);
			break;
		case 3:
			this.activity.progressDialog.dismissDialog();
			this.activity.removeDialog(PrinterMainActivity.DLG_ID_PRINT_PROC_BAR);
			this.activity.showDialog(PrinterMainActivity.DLG_ID_PRINT_PROC_MSG);
			break;
		case 5:
			this.activity.progressDialog.dismissDialog();
			this.activity.removeDialog(PrinterMainActivity.DLG_ID_PRINT_PROC_BAR);
			this.activity.showDialog(PrinterMainActivity.DLG_ID_PRINT_CANT_COMMUNICATE);
			break;
		case 6:
			this.activity.progressDialog.dismissDialog();
			this.activity.removeDialog(PrinterMainActivity.DLG_ID_PRINT_PROC_BAR);
			break;
		case 4:
			this.activity.progressDialog.dismissDialog();
			this.activity.removeDialog(PrinterMainActivity.DLG_ID_PRINT_PROC_BAR);
			this.activity.showDialog(PrinterMainActivity.DLG_ID_BUSY);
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

		if (message == 1) {
			// Status updates reach the progress dialog even while paused.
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
