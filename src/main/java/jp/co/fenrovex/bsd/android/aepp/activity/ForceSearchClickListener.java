/*
 * Opens SearchActivity for a result with force_search on and search type 0; the result returns to
 * PrinterMainActivity under request code 1.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ForceSearchClickListener implements DialogInterface.OnClickListener {
	private final PrinterMainActivity activity;

	ForceSearchClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		Intent intent = new Intent(activity, SearchActivity.class);
		// The settings list opens the same screen with force_search false; only this flag differs
		// between the two launches.
		intent.putExtra("force_search", true);
		intent.putExtra("type_search", 0);
		activity.startActivityForResult(intent, 1);
	}

}
