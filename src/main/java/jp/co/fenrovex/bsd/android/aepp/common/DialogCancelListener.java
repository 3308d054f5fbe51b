package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * Cancel of the load error dialog: closes the activity the loader works for.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {
    final ThumbnailLoadTask task;

    DialogCancelListener(ThumbnailLoadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.activity.finish();
    }
}
