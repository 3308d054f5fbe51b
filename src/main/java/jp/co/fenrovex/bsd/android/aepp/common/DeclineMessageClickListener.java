/*
 * Sets the shared DialogHelper.messageConfirmed flag to false and then cancels the dialog, so its
 * cancel listener already sees false.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * フラグセット(false) キャンセルクリック時のリスナ.
 */
class DeclineMessageClickListener implements DialogInterface.OnClickListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogHelper.messageConfirmed = false;
        dialog.cancel();
    }
}
