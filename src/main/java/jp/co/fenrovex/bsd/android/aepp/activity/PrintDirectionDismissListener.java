/*
 * Reopens the print page dialog after the print-direction error dialog closes, but only when
 * DialogHelper reports that the error was confirmed.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;
import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;

class PrintDirectionDismissListener implements DialogInterface.OnDismissListener {

    final PrintClickListener owner;

    PrintDirectionDismissListener(PrintClickListener owner) {
        this.owner = owner;
    }

    /**
     * recalls print dialog when the flag is set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing the error dialog any other way ends this print attempt.
        if (DialogHelper.isErrorConfirmed()) {
            /* recall print dialog. */
            owner.showPrintDialog();
        }
    }

}
