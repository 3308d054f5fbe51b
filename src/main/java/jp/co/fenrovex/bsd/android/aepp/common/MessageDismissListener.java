/*
 * Forwards the message dialog's dismiss to the listener passed to setMessageDismissListener and
 * ignores dismisses when that listener is null, so the dialog always carries a wrapper.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

class MessageDismissListener implements DialogInterface.OnDismissListener {
    private final DialogInterface.OnDismissListener listener;
    final DialogManager owner;

    MessageDismissListener(DialogManager dialogmgr, DialogInterface.OnDismissListener listener) {
        owner = dialogmgr;
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
