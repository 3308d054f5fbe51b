package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;

/** Scan to JPEG button listener. */
class ScanJpegClickListener implements View.OnClickListener {
    private final ScannerMainActivity activity;

    ScanJpegClickListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * This starts the scan with false, like the PDF button, and differs only in the pdfMode
     * value set first.
     */
    @Override
    public void onClick(View v) {
        activity.pdfMode = false;
        activity.startScan(false);
    }
}
