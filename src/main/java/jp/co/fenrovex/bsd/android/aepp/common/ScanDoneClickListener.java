/*
 * Sets RESULT_DONE on the owner, then dismisses the owner's current scan dialog, so the result is
 * already recorded by the dismiss.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.view.View;

class ScanDoneClickListener implements View.OnClickListener {
    final DialogManager owner;

    @Override
    public void onClick(View v) {
        owner.resultCode = DialogManager.RESULT_DONE;
        DialogHelper.dismissDialog(owner.scanDialog);
    }

    ScanDoneClickListener(DialogManager dialogmgr) {
        owner = dialogmgr;
    }
}
