/*
 * Keeps the printer screen's viewTop so that the selected row sits near the middle of the
 * visibleCount visible rows.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;
import android.widget.AdapterView;

class PrinterItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final PrinterMainActivity activity;

    PrinterItemSelectedListener(final PrinterMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
            final long id) {

        // 中央座標を設定する
        activity.viewTop = (activity.visibleCount - 1) / 2;
        // Example: visibleCount 5 gives offset 2; position 7 yields viewTop 5, while position 1
        // yields -1, clamped to 0 below.
        activity.viewTop = position - activity.viewTop;

        if (activity.viewTop < 0) {
            activity.viewTop = 0;
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        // 何もしない
    }
}
