package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;

/** ON button listener of preview dialog. */
class PreviewOnClickListener implements View.OnClickListener {
    private final ScannerMainActivity activity;

    PreviewOnClickListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * This starts the scan with false, like the OFF button, and differs only in the pdfMode
     * value set first.
     */
    @Override
    public void onClick(View v) {
        activity.pdfMode = true;
        activity.startScan(false);
    }
}
