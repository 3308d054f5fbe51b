/*
 * Dialog button handler that finishes the scanner activity when clicked, whichever button index is
 * passed.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** Dialog button listener that exits the activity. */
class ExitActivityListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    ExitActivityListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // finish() closes the whole screen, not only the dialog.
        activity.finish();
    }
}
