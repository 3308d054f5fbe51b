/*
 * Error dialog button listener that performs no work on click; its stored PrinterMainActivity
 * reference is not read in onClick.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class ErrorNoOpClickListener implements DialogInterface.OnClickListener {
	private final PrinterMainActivity activity;

	ErrorNoOpClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
