package jp.co.fenrovex.bsd.android.aepp.activity;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class PrinterItemClickListener implements AdapterView.OnItemClickListener {
	private final PrinterMainActivity activity;

	PrinterItemClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Same as the grid's ImageItemClickListener: open the viewer at the tapped uriList entry.
		activity.showViewer((Uri) activity.uriList.get(position), position);
	}
}
