package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * Cancel listener for the progress dialog.
 * Forwards cancellation to the worker, if any, and to the file loader.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {

    final FileSelectHandler owner;

    ProgressCancelListener(FileSelectHandler fileSelectHandler) {
        owner = fileSelectHandler;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // scanThread may be null; the file loader is always cancelled.
        if (owner.activity.scanThread != null) {
            owner.activity.scanThread.requestStop();
        }
        owner.activity.fileList.cancel();
    }
}
