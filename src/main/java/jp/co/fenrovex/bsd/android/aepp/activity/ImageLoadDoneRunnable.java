package jp.co.fenrovex.bsd.android.aepp.activity;

import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;
import jp.co.fenrovex.bsd.android.aepp.common.LoadResult;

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

        // A null loadingDialog means the result is ignored. Clearing the field ensures one result
        // is handled at most once.
        if (task.activity.loadingDialog != null) {
            DialogHelper.dismissDialog(task.activity.loadingDialog);
            task.activity.loadingDialog = null;

            // Order matters: no-access and cancel are checked before the generic non-OK case.
            if (task.result == LoadResult.RESULT_NO_ACCESS) { // 開始不可能
                task.activity.finishLoad(200);
            } else if (task.result == LoadResult.RESULT_CANCELLED) { // キャンセル
                task.activity.finishLoad(0);
            } else if (task.result != LoadResult.RESULT_OK) {
                task.activity.finishLoad(100);
            } else {
                // 通常終了、成功処理を実行
                task.activity.onLoadSuccess();
            }
        }
    }

}
