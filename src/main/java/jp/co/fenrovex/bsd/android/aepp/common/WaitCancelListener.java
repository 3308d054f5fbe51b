/*
 * Records RESULT_CANCEL_WAIT on the owning DialogManager when the wait dialog it is attached to is
 * cancelled, for getResultCode to report.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

class WaitCancelListener implements DialogInterface.OnCancelListener {
    final DialogManager owner;

    @Override
    public void onCancel(DialogInterface dialog) {
    	owner.resultCode = DialogManager.RESULT_CANCEL_WAIT;
    }

    WaitCancelListener(DialogManager dialogmgr) {
        owner = dialogmgr;
    }
}
