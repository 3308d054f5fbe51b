/*
 * Click listener that sets both shared range bounds to -1 and then dismisses the dialog.
 * Dismissing does not fire the dialog's cancel listeners.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * 範囲 リセットクリック時のリスナ.
 */
class ResetRangeClickListener implements DialogInterface.OnClickListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogHelper.rangeEnd = -1;
        DialogHelper.rangeStart = -1;
        dialog.dismiss();
    }
}
