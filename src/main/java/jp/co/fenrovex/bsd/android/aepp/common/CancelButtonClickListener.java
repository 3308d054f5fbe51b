package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * ボタン キャンセルクリック時のリスナ.
 */
class CancelButtonClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel, not dismiss, so the dialog's cancel listener also runs.
        dialog.cancel();
    }
}
