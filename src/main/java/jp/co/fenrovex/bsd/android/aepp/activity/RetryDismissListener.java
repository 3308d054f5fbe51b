package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.android.aepp.common.DialogManager;

/** Event listener when retry dialog dismissed. */
class RetryDismissListener implements DialogInterface.OnDismissListener {
    private final ScannerMainActivity activity;

    RetryDismissListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only a cancel result acts. With a retry pending, message 1 is re-sent and the flag cleared.
     * Otherwise the scanned pages are saved.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.dialogs.getResultCode() == DialogManager.RESULT_CANCEL) {
            if (activity.retryPending) {
                activity.sendHandlerMessage(1);
                activity.retryPending = false;
            } else {
                activity.startSave();
            }
        }
    }
}
