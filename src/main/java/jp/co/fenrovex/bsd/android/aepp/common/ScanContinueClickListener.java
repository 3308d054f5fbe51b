/*
 * Sets RESULT_CONTINUE on the owner and then dismisses the owner's current scan dialog, so the
 * result is in place before the dismiss happens.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.view.View;

class ScanContinueClickListener implements View.OnClickListener {
    final DialogManager owner;

    @Override
    public void onClick(View v) {
        owner.resultCode = DialogManager.RESULT_CONTINUE;
        DialogHelper.dismissDialog(owner.scanDialog);
    }

    ScanContinueClickListener(DialogManager dialogmgr) {
        owner = dialogmgr;
    }
}
