/*
 * Dialog button listener for cancel that does nothing when pressed; onClick ignores both its
 * arguments and the held activity.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class CancelNoOpClickListener implements DialogInterface.OnClickListener {
	private final PrinterMainActivity activity;

	CancelNoOpClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
