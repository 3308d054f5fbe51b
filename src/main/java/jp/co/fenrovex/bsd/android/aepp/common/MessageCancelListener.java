/*
 * Records RESULT_CANCEL on the owning DialogManager when the message dialog is cancelled, for
 * getResultCode to report later.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

class MessageCancelListener implements DialogInterface.OnCancelListener {
    final DialogManager owner;

    @Override
    public void onCancel(DialogInterface arg0) {
        owner.resultCode = DialogManager.RESULT_CANCEL;
    }

    MessageCancelListener(DialogManager dialogmgr) {
        owner = dialogmgr;
    }
}
