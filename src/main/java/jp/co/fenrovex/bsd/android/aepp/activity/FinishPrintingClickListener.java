/*
 * Dialog button handler that ends the print screen as completed: it returns RESULT_OK with
 * finish_printing set to true, then finishes PrinterMainActivity.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class FinishPrintingClickListener implements DialogInterface.OnClickListener {
	private final PrinterMainActivity activity;

	FinishPrintingClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		Intent intent = new Intent();
		// Counterpart of CancelPrintClickListener, which sends false with RESULT_CANCELED.
		intent.putExtra("finish_printing", true);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
