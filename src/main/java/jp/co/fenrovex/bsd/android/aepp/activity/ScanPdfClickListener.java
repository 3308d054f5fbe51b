package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;

/** Scan to PDF button listener. */
class ScanPdfClickListener implements View.OnClickListener {
    private final ScannerMainActivity activity;

    ScanPdfClickListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * This starts the scan with false, like the JPEG button, and differs only in the pdfMode
     * value set first.
     */
    @Override
    public void onClick(View v) {
        activity.pdfMode = true;
        activity.startScan(false);
    }
}
