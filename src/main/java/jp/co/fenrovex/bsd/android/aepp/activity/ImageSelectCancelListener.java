/*
 * Handles the loading dialog being cancelled by asking imageList to stop its load.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * 読み込み中ダイアログのキャンセル処理
 */
class ImageSelectCancelListener implements DialogInterface.OnCancelListener {

    final ImageSelectActivity activity;

    ImageSelectCancelListener(final ImageSelectActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // The load thread is not interrupted here. Its result code later tells
        // ImageLoadDoneRunnable that loading was cancelled.
        activity.imageList.cancel();
    }

}
