/*
 * Settings dialog button listener whose onClick is empty, so a press triggers no application code
 * from this class.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class SettingNoOpClickListener implements DialogInterface.OnClickListener {
	private final PrinterMainActivity activity;

	SettingNoOpClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
