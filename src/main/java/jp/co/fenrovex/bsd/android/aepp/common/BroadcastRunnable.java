/*
 * Sends a broadcast through the held DeleteFileService, carrying only the action string given at
 * construction, whenever run is called; the service and action are fixed for the object's life.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.Intent;

/**
 * ブロードキャスト送信用クラス
 */
class BroadcastRunnable implements Runnable {
    /**
     * サービス
     */
    final DeleteFileService service;

    /**
     * アクション
     */
    private final String action;

    /**
     * コンストラクタ
     *
     * @param deleteFileService サービス
     * @param intentAction      アクション
     */
    BroadcastRunnable(DeleteFileService deleteFileService, String intentAction) {
        service = deleteFileService;
        action = intentAction;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // A new Intent is built on every run, so running the same object twice sends two separate
        // broadcasts with the same action.
        service.sendBroadcast(new Intent(action));
    }

}
