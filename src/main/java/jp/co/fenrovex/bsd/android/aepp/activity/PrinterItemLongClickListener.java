/*
 * Opens the viewer for the long-pressed entry of the printer screen's URI list.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class PrinterItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final PrinterMainActivity activity;

    PrinterItemLongClickListener(final PrinterMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // The position must be a valid index into uriList; the adapter position is used as the
        // list index.
        activity.showViewer((Uri) activity.uriList.get(position), position);

        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
