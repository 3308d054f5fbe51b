/*
 * Prints after the print page dialog closes, gated by the range values that DialogHelper holds for
 * that dialog.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;
import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;

class PrintResultDismissListener implements DialogInterface.OnDismissListener {

    final PrintClickListener owner;

    PrintResultDismissListener(PrintClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        /* get last page selected. */
        int lastPage = DialogHelper.getRangeStartIndex();
        // These values are only checked for sign: the print call below does not receive them.
        int lastCopy = DialogHelper.getRangeEndIndex();

        /*
         * Do nothing if the last index value is negative.
         */
        if ((lastPage < 0) || (lastCopy < 0)) {
            return;
        }

        // Makes the same print choice as the single-page path in PrintClickListener: pdfViewer
        // when present, startPrint otherwise.
        if (owner.controller.controller.activity.pdfViewer != null) {
            owner.controller.controller.activity.pdfViewer
                    .print(owner.controller.controller.activity);
        } else {
            owner.controller.controller.activity.startPrint();
        }
    }
}
