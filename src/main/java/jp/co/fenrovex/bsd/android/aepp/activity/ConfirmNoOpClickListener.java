/*
 * Confirm-button listener whose onClick takes no action, leaving the dialog's own button handling
 * as the only effect of a press.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class ConfirmNoOpClickListener implements DialogInterface.OnClickListener {
	private final PrinterMainActivity activity;

	ConfirmNoOpClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
	}

}
