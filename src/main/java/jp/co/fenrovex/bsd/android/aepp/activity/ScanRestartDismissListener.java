/*
 * On dismissal with RESULT_CANCEL_BUSY, message 3 shows the canceling dialog and stopRequested is
 * set, which the polling thread checks each pass to cancel the scan; other results do nothing.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.android.aepp.common.DialogManager;

/** Event listener when scan restart dialog dismissed. */
class ScanRestartDismissListener implements DialogInterface.OnDismissListener {
    private final ScannerMainActivity activity;

    ScanRestartDismissListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.dialogs.getResultCode() == DialogManager.RESULT_CANCEL_BUSY) {
            activity.sendHandlerMessage(3);
            activity.stopRequested = true;
        }
    }
}
