package jp.co.fenrovex.bsd.android.aepp.activity;

import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;
import jp.co.fenrovex.bsd.android.aepp.common.FileListLoader;

/**
 * Runs on the handler's thread and turns the load result into a finish code or the success path.
 */
class ImageLoadDoneRunnable implements Runnable {

    final ImageLoadTask task;

    ImageLoadDoneRunnable(final ImageLoadTask task) {

        this.task = task;
    }

    @Override
    public void run() {

        // A null progressDialog means the result is ignored. Clearing the field ensures one result
        // is handled at most once.
        if (task.activity.progressDialog != null) {
            DialogHelper.dismissDialog(task.activity.progressDialog);
            task.activity.progressDialog = null;

            // Order matters: no-access and cancel are checked before the generic non-OK case.
            if (task.result == FileListLoader.RESULT_NO_ACCESS) { // 開始不可能
                task.activity.finishWithResult(200);
            } else if (task.result == FileListLoader.RESULT_CANCELLED) { // キャンセル
                task.activity.finishWithResult(0);
            } else if (task.result != FileListLoader.RESULT_OK) {
                task.activity.finishWithResult(100);
            } else {
                // 通常終了、成功処理を実行
                task.activity.refreshGrid();
            }
        }
    }

}
