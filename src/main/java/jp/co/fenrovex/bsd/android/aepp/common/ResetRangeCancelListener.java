/*
 * Cancel listener that sets both shared bounds, DialogHelper.rangeStart and rangeEnd, to -1
 * whenever the dialog is cancelled.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * 範囲 リセットキャンセル時のリスナ.
 */
class ResetRangeCancelListener implements DialogInterface.OnCancelListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        DialogHelper.rangeEnd = -1;
        DialogHelper.rangeStart = -1;
    }
}
