/*
 * Click handler that starts printing by calling PrinterMainActivity.startPrint for whichever view
 * it is attached to.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;

class PrinterMainClickListener implements View.OnClickListener {
	private final PrinterMainActivity activity;

	PrinterMainClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.startPrint();
	}
}
