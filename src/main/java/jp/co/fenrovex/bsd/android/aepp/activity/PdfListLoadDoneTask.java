/*
 * Posted through the Handler that PdfListLoadTask made on its creating thread, so the dialog and
 * activity are touched there.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;
import jp.co.fenrovex.bsd.android.aepp.common.FileListLoader;

/**
 * Runs once the list-loading thread completes.
 * Dismisses the progress dialog and either continues on success
 * or reports the result code via finishWithResult().
 */
class PdfListLoadDoneTask implements Runnable {

    final PdfListLoadTask owner;

    PdfListLoadDoneTask(PdfListLoadTask task) {
        owner = task;
    }

    @Override
    public void run() {
        // If the dialog is already gone, the result is ignored: nothing finishes and the list is
        // not refreshed.
        if (owner.owner.activity.progressDialog != null) {
            DialogHelper.dismissDialog(owner.owner.activity.progressDialog);
            owner.owner.activity.progressDialog = null;

            // No access gives 200, cancel gives 0, and any other non-OK result gives 100; the
            // specific codes are tested before the general failure.
            if (owner.result == FileListLoader.RESULT_NO_ACCESS) {
                owner.owner.activity.finishWithResult(200);
            } else if (owner.result == FileListLoader.RESULT_CANCELLED) {
                owner.owner.activity.finishWithResult(0);
            } else if (owner.result != FileListLoader.RESULT_OK) {
                owner.owner.activity.finishWithResult(100);
            } else {
                owner.owner.activity.refreshList();
            }
        }
    }
}
