/*
 * Tracks the first visible row of the list in PrinterMainActivity.viewTop as the list scrolls;
 * scroll state changes are ignored.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.widget.AbsListView;

class PrinterMainScrollListener implements AbsListView.OnScrollListener {
	private final PrinterMainActivity activity;

	PrinterMainScrollListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Callbacks with no visible rows are skipped so viewTop keeps its last value.
		if (0 != visibleItemCount) {
			activity.viewTop = firstVisibleItem;
		}
	}

	public void onScrollStateChanged (AbsListView view, int scrollState) {
	}
}
