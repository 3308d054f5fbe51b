/*
 * Exit dialog button listener with an empty onClick, so pressing that button runs no code of its
 * own here.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class ExitNoOpClickListener implements DialogInterface.OnClickListener {
	private final PrinterMainActivity activity;

	ExitNoOpClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
	}

}
