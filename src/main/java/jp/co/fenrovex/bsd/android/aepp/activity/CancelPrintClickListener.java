/*
 * Dialog button handler that abandons printing: it hands RESULT_CANCELED back to whoever started
 * PrinterMainActivity, with finish_printing false, then closes the activity.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class CancelPrintClickListener implements android.content.DialogInterface.OnClickListener {
	private final PrinterMainActivity activity;

	CancelPrintClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		Intent intent = new Intent();
		intent.putExtra("finish_printing", false);
		// The result has to be set before finish() for the caller to receive it with this extra.
		activity.setResult(Activity.RESULT_CANCELED, intent);
		activity.finish();
	}
}
