package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * ダイアログ キャンセルクリック時のリスナ.
 */
class CancelOptionClickListener implements DialogInterface.OnClickListener {

    CancelOptionClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel, not dismiss, so the dialog's cancel listener also runs.
        dialog.cancel();
    }
}
