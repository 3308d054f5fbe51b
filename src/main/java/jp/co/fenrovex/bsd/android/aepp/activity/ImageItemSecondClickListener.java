package jp.co.fenrovex.bsd.android.aepp.activity;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class ImageItemSecondClickListener implements AdapterView.OnItemClickListener {
	private final PrinterMainActivity activity;

	ImageItemSecondClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Same action as the first click listener: open the viewer at the tapped uriList entry.
		activity.showViewer((Uri) activity.uriList.get(position), position);
	}
}
