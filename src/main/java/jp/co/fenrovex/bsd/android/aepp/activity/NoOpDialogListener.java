package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** Dialog button listener that does nothing. */
class NoOpDialogListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    NoOpDialogListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Empty body, so pressing the button leaves the rest to the dialog's own handling.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
