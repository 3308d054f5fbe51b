/*
 * Sets the shared DialogHelper.messageConfirmed flag to true and then cancels the dialog, so its
 * cancel listener already sees true.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * フラグセット(true) キャンセルクリック時のリスナ.
 */
class ConfirmMessageClickListener implements DialogInterface.OnClickListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogHelper.messageConfirmed = true;
        dialog.cancel();
    }
}
