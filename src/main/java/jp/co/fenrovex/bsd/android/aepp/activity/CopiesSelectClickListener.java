/*
 * Applies a pick from the copies list to PrinterMainActivity.copies, then closes the dialog and
 * rebuilds the layout to show it.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class CopiesSelectClickListener implements DialogInterface.OnClickListener {
	private final PrinterMainActivity activity;

	CopiesSelectClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Positions 0 to 4 are list items; any other value, such as a negative button code, leaves
		// copies unchanged.
		if (which > -1 && 5 > which) {
			activity.copies = which + 1; //1-5 Copies.
		}
		dialog.cancel();
		activity.setupLayout();
	}
}
