/*
 * Records RESULT_CANCEL_BUSY on the owning DialogManager when the busy dialog it is attached to is
 * cancelled, for getResultCode to report.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

class BusyCancelListener implements DialogInterface.OnCancelListener {
    final DialogManager owner;

    @Override
    public void onCancel(DialogInterface dialog) {
    	owner.resultCode = DialogManager.RESULT_CANCEL_BUSY;
    }

    BusyCancelListener(DialogManager dialogmgr) {
        owner = dialogmgr;
    }
}
