package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * Stores RESULT_CANCEL_CANCELING in the owner when the canceling dialog is cancelled.
 */
class CancelingCancelListener implements DialogInterface.OnCancelListener {
    final DialogManager owner;

    @Override
    public void onCancel(DialogInterface dialog) {
    	owner.resultCode = DialogManager.RESULT_CANCEL_CANCELING;
    }

    CancelingCancelListener(DialogManager dialogmgr) {
        owner = dialogmgr;
    }
}
