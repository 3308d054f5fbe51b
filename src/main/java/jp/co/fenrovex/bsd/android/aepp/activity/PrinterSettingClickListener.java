/*
 * Saves a border choice from a two-item list, then closes the dialog and rebuilds the layout so
 * the new setting shows.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class PrinterSettingClickListener implements DialogInterface.OnClickListener {
	private final PrinterMainActivity activity;

	PrinterSettingClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		// Only items 0 and 1 are saved; button codes and other positions just close the dialog.
		if (whichButton == 0 || whichButton == 1) {
			PrinterMainActivity.printerData.saveBorder(activity.getApplicationContext(), whichButton);
		}
		dialog.cancel();
		activity.setupLayout();
	}
}
