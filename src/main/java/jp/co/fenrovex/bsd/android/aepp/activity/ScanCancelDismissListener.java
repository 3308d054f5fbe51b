/*
 * When the cancel dialog closes with RESULT_CANCEL_WAIT, a running save thread is stopped: message
 * 3 shows the canceling dialog, then the thread is told to cancel.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.android.aepp.common.DialogManager;

/** Event listener when scan cancel dialog dismissed. */
class ScanCancelDismissListener implements DialogInterface.OnDismissListener {
    private final ScannerMainActivity activity;

    ScanCancelDismissListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.dialogs.getResultCode() == DialogManager.RESULT_CANCEL_WAIT) {
            // A null or terminated save thread leaves nothing to cancel, so no canceling dialog is
            // shown.
            if (activity.saveThread != null && (Thread.State.TERMINATED != activity.saveThread.getState())) {
                activity.sendHandlerMessage(3);
                activity.saveThread.cancel();
            }
        }
    }
}
