/*
 * Drives print preparation through four message codes. Code 1 either sends the thumbnails straight
 * to the printer when there is no print job, or checks the job against pdfViewer and starts a
 * PageCreateThread. Code 2 handles the end of that thread: it sends the generated pages, finishes
 * the activity after a cancel, or shows an error message. Codes 3 and 4 only update dialogs, and
 * any other code is ignored.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;
import android.os.Message;
import jp.co.fenrovex.bsd.android.aepp.R;
import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;

/**
 * Handler class that handles page creation and print messages.
 *
 */
class ProcessHandler extends Handler {
    /* ViewerActivity instance */
    final ViewerActivity activity;

    /**
     * コンストラクタ
     *
     * @param activity
     *            ViewerActivityオブジェクト
     */
    ProcessHandler(ViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Overriding dispatchMessage instead of handleMessage bypasses any Message or Handler
     * callback, so every message is routed by its what value here.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (null == activity.printJob) {
                    ByteUtils.sleepShortly();
                    // A null or empty thumbnail list counts as an internal error and stops
                    // printing.
                    if ((null == activity.thumbPaths)
                            || (activity.thumbPaths.length < 1)) {
                        // サムネイルファイルパスの特定ができなかった場合、アプリ内部エラーとして終了する。
                        AppLog.log("");
                        activity.showAppError();
                        return;
                    } else {
                        /* continue printing process */
                        activity.sendToPrinter(activity.thumbPaths);
                    }
                } else {
                    // Progress is reset to -1 before the wait dialog is shown for a new generation
                    // run.
                    activity.printJob.progress = -1;

                    activity.alertHelper.showWaitDialog(activity.buildProgressMessage());

                    if (null == activity.pdfViewer) {
                        // 変換元データが無い場合、アプリ内部エラーとして終了する。
                        AppLog.log("");
                        activity.showAppError();
                    } else {
                        boolean isValid = true;
                        // The page list of pdfViewer must match printJob.pageCount exactly; for
                        // example, 4 pages against a 5-page job is treated as an error.
                        if (activity.pdfViewer.getPages().size() != activity.printJob.pageCount
                                ) {
                            isValid = false;
                        }

                        /*
                         * 印刷ジョブの情報と、変換元データの持つページ数情報が異なっている場合は、
                         * 印刷エラーとししてエラー制御をする。
                         */
                        if (!isValid) {
                            AppLog.log("");
                            activity.showAppError();
                        } else {
                            activity.printJob.pageDone =
                                activity.pdfViewer.getPages();
                            // The thread gets the job's pdfPath. Its reference is kept on printJob
                            // so that StopLoadingOnDismissListener can cancel it and code 2 can
                            // join it.
                            activity.printJob.createThread =
                                new PageCreateThread(activity,
                                        activity.printJob.pdfPath);
                            activity.printJob.createThread.start();
                        }
                    }
                }
                break;
            }
            case 2: {
                // The cancel state is read before the join, while the thread reference is still
                // set.
                boolean cancelState = activity.printJob.createThread.isCancelled();

                try {
                    // スレッドの終了を待つ（余計なスレッドが残らないようにする）
                    activity.printJob.createThread.join(1000);
                    // join(1000) waits at most one second, and the reference is cleared whether or
                    // not the thread has ended. An InterruptedException skips this line and leaves
                    // the reference set.
                    activity.printJob.createThread = null;
                } catch (InterruptedException e) {
                    AppLog.log(e.toString());
                }

                // Both success and pagePaths are read from the job that the thread worked on.
                if (activity.printJob.success) {
                    // PageCreateThreadが正常に終了した場合は、ファイルパスをパラメーターとして送信
                    activity.alertHelper.dismissAll();
                    activity.sendToPrinter(activity.printJob.pagePaths);
                } else {
                    // ユーザーによるキャンセルが入っていたかを識別
                    if (cancelState) {
                        // set to finish automatically
                        activity.alertHelper.dismissAll();
                        // A user cancel closes the screen without an error message.
                        activity.finish();
                    } else {
                        // ユーザーの指示等何も無かった場合システムエラーを通知。
                        activity.alertHelper.showMessageDialog(activity.getString(R.string.n17_11_msg_app_error));
                    }
                }
                break;
            }
            // StopLoadingOnDismissListener sends code 3 through printJob.handler just before it
            // cancels the thread.
            case 3: {
                // ユーザーキャンセル時の表示。
                activity.alertHelper.showCancelingDialog(activity.getString(R.string.n30_1_canceling));
                break;
            }
            case 4: {
                // Code 4 replaces the wait dialog's message with a newly built one.
                activity.alertHelper.showWaitDialog(activity.buildProgressMessage());
                break;
            }
            default: {
                break;
            }
        }
    }
}
