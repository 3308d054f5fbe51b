/*
 * Maps status broadcasts to the viewer's dialogs. START_PROC shows the processing dialog and
 * PROCESSING shows the error dialog. FAILED or END_PROC closes whichever of the two is open and
 * then finishes the activity.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;

class ProcessStatusReceiver extends BroadcastReceiver {
    final ViewerActivity activity;

    ProcessStatusReceiver(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are compared as plain strings; any other action leaves the screen unchanged.
        if (action.equals("jp.co.fenrovex.bsd.android.aepp.intent.START_PROC")) {
            activity.processingDialog.show();
        } else if (action.equals("jp.co.fenrovex.bsd.android.aepp.intent.PROCESSING")) {
            AppLog.log("");
            activity.errorDialog.show();
        } else if (action.equals("jp.co.fenrovex.bsd.android.aepp.intent.FAILED")
                || action.equals("jp.co.fenrovex.bsd.android.aepp.intent.END_PROC")) {
            // Each dialog is dismissed only if it is showing, so either end action works whichever
            // dialog is up.
            if (activity.processingDialog.isShowing()) {
                DialogHelper.dismissDialog(activity.processingDialog);
            }
            if (activity.errorDialog.isShowing()) {
                DialogHelper.dismissDialog(activity.errorDialog);
            }
            // Both end actions finish the activity, including failure.
            activity.finish();
        }
    }
}
