package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** OK/Done button listener of confirm scan dialog. */
class ConfirmScanListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    ConfirmScanListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the scanner search with selectScanner(true), while the menu's scanner row passes false.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectScanner(true);
    }
}
