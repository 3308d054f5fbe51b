/*
 * Shows a long Toast for a string resource id, using the DeleteFileService's application context,
 * each time run is called; the service and message id are fixed at construction.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.widget.Toast;

/**
 * トースト表示用クラス
 */
class ToastRunnable implements Runnable {
    /**
     * サービス
     */
    final DeleteFileService service;

    /**
     * メッセージID
     */
    private final int messageId;

    /**
     * コンストラクタ
     *
     * @param deleteFileService サービス
     * @param msg               メッセージID
     */
    ToastRunnable(DeleteFileService deleteFileService, int msg) {
        service = deleteFileService;
        messageId = msg;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // makeText with an int looks the text up as a resource id, so messageId must name a string
        // resource.
        Toast.makeText(service.getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
    }

}
