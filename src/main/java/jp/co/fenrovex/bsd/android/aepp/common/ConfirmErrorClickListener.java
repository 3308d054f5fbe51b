package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * エラーフラグ(true) OKクリック時のリスナ.
 */
class ConfirmErrorClickListener implements DialogInterface.OnClickListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // errorConfirmed is set before dismiss(), so dismiss listeners see true. No cancel listener
        // runs.
        DialogHelper.errorConfirmed = true;
        dialog.dismiss();
    }
}
