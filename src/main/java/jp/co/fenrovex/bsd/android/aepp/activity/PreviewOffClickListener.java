package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;

/** OFF button listener of preview dialog. */
class PreviewOffClickListener implements View.OnClickListener {
    private final ScannerMainActivity activity;

    PreviewOffClickListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * This starts the scan with false, like the ON button, and differs only in the pdfMode
     * value set first.
     */
    @Override
    public void onClick(View v) {
        activity.pdfMode = false;
        activity.startScan(false);
    }
}
