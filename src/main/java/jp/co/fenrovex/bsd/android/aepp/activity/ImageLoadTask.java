/*
 * Runnable for a worker thread. It loads the JPEG list filtered by the viewer path and mode into
 * the activity's imageList, keeps the status code, then posts ImageLoadDoneRunnable back through a
 * Handler.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;

import jp.co.fenrovex.bsd.android.aepp.common.MenuDialogs;

/**
 * メインスレッドがブロックされないように画像を読み込む
 */
class ImageLoadTask implements Runnable {

    final ImageSelectActivity activity;

    private Handler handler;
    /**
     * Written before the post below, so the done runnable reads the final code.
     */
    int result;

    ImageLoadTask(final ImageSelectActivity activity) {
        this.activity = activity;

        // A no-argument Handler binds to the constructing thread's looper, so the task must be
        // built on the main thread for the result to be handled there.
        handler = new Handler();
    }

    @Override
    public void run() {
        result = activity.imageList.loadFiltered(activity.resolver, "image/jpeg",
                MenuDialogs.getViewerPath(), MenuDialogs.getViewerMode());
        handler.post(new ImageLoadDoneRunnable(this));
    }

}
