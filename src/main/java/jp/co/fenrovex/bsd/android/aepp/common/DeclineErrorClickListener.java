package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * エラーフラグ(false) OKクリック時のリスナ.
 */
class DeclineErrorClickListener implements DialogInterface.OnClickListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // errorConfirmed is set before dismiss(), so dismiss listeners see false. No cancel listener
        // runs.
        DialogHelper.errorConfirmed = false;
        dialog.dismiss();
    }
}
