/*
 * Cancel button on the progress dialog: sets the static cancel flag that PrintJobThread polls,
 * then closes the dialog.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;

class ProgressCancelClickListener implements View.OnClickListener {
	private final PrintProgressDialog dialog;
	ProgressCancelClickListener(PrintProgressDialog dialog) {
		this.dialog = dialog;
	}
	public void onClick(View v) {
		PrinterMainActivity.cancelRequested = true;
		dialog.dismissDialog();
	}
}
