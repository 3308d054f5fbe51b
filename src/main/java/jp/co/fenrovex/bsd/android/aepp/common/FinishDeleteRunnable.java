package jp.co.fenrovex.bsd.android.aepp.common;

/**
 * Class that deletes files and notifies the end of processing
 */
class FinishDeleteRunnable implements Runnable {
    /**
     * Instance of file delete service
     */
    final DeleteFileService service;

    /**
     * Constructor
     *
     * @param deleteFileService Instance of file delete service
     */
    FinishDeleteRunnable(DeleteFileService deleteFileService) {
        service = deleteFileService;
    }

    /**
     * 処理実処理
     */
    public void run() {
        // ワークファイルの削除
        if (service.paths == null) {
            // With no path list, all work files are cleaned instead of a listed set.
            MediaFileUtils.cleanWorkFiles(null);
        } else {
            // The end broadcast is sent after either branch, even when nothing was deleted.
            service.deleteFiles();
        }
        // 処理終了を通知
        service.finishWithAction("jp.co.fenrovex.bsd.android.aepp.intent.END_PROC");
    }

}
