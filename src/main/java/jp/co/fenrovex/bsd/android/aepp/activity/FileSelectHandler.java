package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;
import android.os.Message;
import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;
import jp.co.fenrovex.bsd.android.aepp.common.PdfDeleteThread;

/**
 * Message handler for the file loading steps of FileSelectActivity.
 * Shows or dismisses the progress dialog and starts the PDF list load task.
 */
class FileSelectHandler extends Handler {

    final FileSelectActivity activity;

    FileSelectHandler(FileSelectActivity fileSelectActivity) {
        super();
        activity = fileSelectActivity;
    }

    // MSG_START     — shows the cancelable progress dialog
    // MSG_ERROR     — dismisses progress, reports result 100
    // MSG_CANCELLED — reports result 0
    // MSG_DONE      — spawns PdfListLoadTask
    @Override
    public void dispatchMessage(Message message) {
        if (message.what == PdfDeleteThread.MSG_START) {
            // Any dialog still showing is dismissed first, so only one progress dialog is open.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                DialogHelper.dismissDialog(activity.progressDialog);
            }

            activity.progressDialog = DialogHelper.createProgressDialog(activity,
                    activity.getString(R.string.n24_3_msg_processing), true);

            activity.progressDialog.setOnCancelListener(new ProgressCancelListener(this));
            activity.progressDialog.show();
        } else if (message.what == PdfDeleteThread.MSG_ERROR) {
            if (activity.progressDialog != null) {
                DialogHelper.dismissDialog(activity.progressDialog);
                activity.progressDialog = null;
            }
            activity.finishWithResult(100);
        } else if (message.what == PdfDeleteThread.MSG_CANCELLED) {
            // Unlike MSG_ERROR, the dialog is only forgotten here, not dismissed.
            activity.progressDialog = null;
            activity.finishWithResult(0);
        } else if (message.what == PdfDeleteThread.MSG_DONE) {
            (new Thread(new PdfListLoadTask(this))).start();
        } else {
            super.dispatchMessage(message);
        }
    }
}
