package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;
import jp.co.fenrovex.bsd.android.aepp.common.DialogManager;

/**
 * Listener class that finishes ViewerActivity.
 *
 */
class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    /* ViewerActivity instance */
    final ViewerActivity activity;

    /**
     * Constructor.
     *
     * @param activity
     *            instance of ViewerActivity
     */
    FinishOnDismissListener(ViewerActivity activity) {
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
        // Only RESULT_CANCEL closes the viewer; any other result code keeps the activity open
        // after the dialog goes away.
        if (activity.alertHelper.getResultCode() == DialogManager.RESULT_CANCEL) {
            activity.finish();
        }
    }
}
