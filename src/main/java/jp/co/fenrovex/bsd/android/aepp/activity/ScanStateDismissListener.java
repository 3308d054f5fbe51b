package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.android.aepp.common.DialogManager;

/** Event listener when scan status message dialog dismissed. */
class ScanStateDismissListener implements DialogInterface.OnDismissListener {
    private final ScannerMainActivity activity;

    ScanStateDismissListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Continue saves the status file path and page as the preview, then calls startScan(true).
     * Done saves the scanned pages, and other result codes do nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.dialogs.getResultCode() == DialogManager.RESULT_CONTINUE) {
            activity.scanParams.setJobName(activity.scanStatus.getJobName());
            activity.scanParams.setPageIndex(activity.scanStatus.getPageNumber());
            activity.startScan(true);
        } else if (activity.dialogs.getResultCode() == DialogManager.RESULT_DONE) {
            activity.startSave();
        }
    }
}
