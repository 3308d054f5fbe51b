/*
 * Cancels page generation when the wait dialog is dismissed with DialogManager.RESULT_CANCEL_WAIT,
 * and does nothing for any other result.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;
import jp.co.fenrovex.bsd.android.aepp.common.DialogManager;

/**
 * Listener class that stops loading.
 *
 */
class StopLoadingOnDismissListener implements DialogInterface.OnDismissListener {
    /* ViewerActivity instance */
    final ViewerActivity activity;

    /**
     * Constructor.
     *
     * @param activity
     *            instance of ViewerActivity
     */
    StopLoadingOnDismissListener(ViewerActivity activity) {
        this.activity = activity;
    }

    /*
     * (非 Javadoc)
     * @see
     * android.content.DialogInterface.OnDismissListener#onDismiss(android.content
     * .DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.alertHelper.getResultCode() == DialogManager.RESULT_CANCEL_WAIT) {
            // キャンセルがユーザーの操作で発生した場合、後続処理をスレッドから取り除く
            if (activity.printJob.createThread != null
                    && (Thread.State.TERMINATED != activity.printJob.createThread.getState())) {
                // Code 3 makes ProcessHandler show the canceling dialog. After cancel(), code 2 in
                // ProcessHandler reads isCancelled and finishes the activity instead of reporting
                // an error.
                activity.printJob.handler.sendEmptyMessage(3);
                activity.printJob.createThread.cancel();
            }
        }
    }
}
