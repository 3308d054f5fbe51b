/*
 * Closes PrinterMainActivity as soon as the dialog it is attached to is cancelled, without setting
 * any activity result first.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	private final PrinterMainActivity activity;

	FinishOnCancelListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
