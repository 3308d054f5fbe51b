/*
 * Long-press handler that opens the same viewer as a tap, using the Uri at the pressed position in
 * uriList.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class ImageItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final PrinterMainActivity activity;

	ImageItemLongClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		activity.showViewer((Uri) activity.uriList.get(position), position);
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
}
