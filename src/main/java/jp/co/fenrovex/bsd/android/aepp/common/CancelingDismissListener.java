package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * Forwards the canceling dialog's dismiss to the wrapped listener. A null inner listener makes this
 * do nothing.
 */
class CancelingDismissListener implements DialogInterface.OnDismissListener {
    private final DialogInterface.OnDismissListener listener;
    final DialogManager owner;

    @Override
	public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }

    CancelingDismissListener(DialogManager dialogmgr, DialogInterface.OnDismissListener onDismissListener) {
        owner = dialogmgr;
        listener = onDismissListener;
    }
}
