/*
 * Opens the image viewer for a tapped grid item, passing the Uri at that position in uriList along
 * with the position.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class ImageItemClickListener implements AdapterView.OnItemClickListener {
	private final PrinterMainActivity activity;

	ImageItemClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// position indexes uriList directly, so the adapter's items must stay in uriList order.
		activity.showViewer((Uri) activity.uriList.get(position), position);
	}
}
