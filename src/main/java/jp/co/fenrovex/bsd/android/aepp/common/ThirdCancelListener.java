package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * Stores RESULT_CANCEL_THIRD in the owner when the third dialog is cancelled.
 */
class ThirdCancelListener implements DialogInterface.OnCancelListener {
    final DialogManager owner;

    @Override
    public void onCancel(DialogInterface dialog) {
    	owner.resultCode = DialogManager.RESULT_CANCEL_THIRD;
    }

    ThirdCancelListener(DialogManager dialogmgr) {
        owner = dialogmgr;
    }
}
