/*
 * Reconciles the scanned PDF files on storage with the media provider on a background thread and
 * reports to a UI Handler through empty messages. run posts MSG_START, deletes work JPEGs when the
 * provider lists no PDFs, lists the scan PDF folder, asks PdfImageExtractor which files to keep,
 * then adds each kept file to the provider and removes the rest. Each return path in run sends one
 * of MSG_DONE, MSG_ERROR or MSG_CANCELLED; requestStop only sets a volatile flag that is checked
 * between stages and after each file, so work already done is not undone.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.network.scan.PdfImageExtractor;

/**
 * PDFファイルとProviderの整合性をチェックするスレッド
 */
public class PdfDeleteThread extends Thread {

    /**
     * スレッド開始メッセージ
     */
    public static int MSG_START = 0;

    /**
     * エラーメッセージ
     */
    public static int MSG_ERROR = 1;

    /**
     * 終了メッセージ
     */
    public static int MSG_DONE = 2;

    /**
     * キャンセルメッセージ
     */
    public static int MSG_CANCELLED = 3;

    /**
     * ハンドラ
     */
    private Handler handler;

    /**
     * コンテキスト
     */
    private Context context;

    /**
     * 開始したかの判定
     */
    private boolean started = false;

    /**
     * キャンセル実行の判定
     */
    private volatile boolean cancelRequested;

    /**
     * コンストラクタ
     *
     * @param context       コンテキスト
     * @param uiHandler     ハンドラ
     */
    public PdfDeleteThread(Context context, Handler uiHandler) {
        // started becomes true only when both arguments are non-null; otherwise run sends
        // MSG_ERROR and does no work.
        if (uiHandler != null && context != null) {
            started = true;
            handler = uiHandler;
            this.context = context;
            cancelRequested = false;
        }
    }

    /**
     * キャンセルのリクエスト
     */
    public void requestStop() {
        cancelRequested = true;
    }

    /**
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        if (!started) {
            handler.sendEmptyMessage(MSG_ERROR);
            return;
        }

        handler.sendEmptyMessage(MSG_START);

        String wildcard = ".*";
        String str;
        ContentResolver cr = context.getContentResolver();
        PdfImageExtractor imageExtractor = new PdfImageExtractor();
        String[] check = null;
        boolean[] checkResults = null;

        // パターンに一致するJPEGファイルを削除
        if (MediaFileUtils.hasNoEntries(cr, "application/pdf")) {
            // Each %s is replaced by the wildcard, giving "aepp_.*_4_.*_.*_.*.jpg".
            str = String.format("aepp_%s_4_%s_%s_%s.jpg", wildcard, wildcard, wildcard, wildcard);
            check = MediaFileUtils.listFilesMatching(StoragePaths.filesDirPath, str);
            if (check != null) {
                // An empty first element is treated as no matching files, so nothing is deleted.
                if (!check[0].equals("")) {
                    try {
                        MediaFileUtils.deleteFiles(check);
                    } catch (Exception ex) {
                        AppLog.log(ex.toString());
                    }
                }
            }
        }

        // ファイルを取得
        check = MediaFileUtils.listSortedFiles(StoragePaths.scanPdfDirPath);

        if (check == null) {
            handler.sendEmptyMessage(MSG_DONE);
            return;
        }

        // キャンセル必要かどうかの判定
        if (cancelRequested) {
            handler.sendEmptyMessage(MSG_CANCELLED);
            return;
        }

        // PDFファイルのパス一覧を作成
        ArrayList<String> paths = new ArrayList<String>();
        paths.clear();
        for (int i = 0; i < check.length; i++) {
            // The name is lowercased and checked with contains, not as a suffix, so "Doc.PDF" is
            // kept and so is "a.pdf.tmp".
            if (check[i].toLowerCase().contains(".pdf")) {
                str = StoragePaths.scanPdfDirPath + "/" + check[i];
                paths.add(str);
            }
        }

        if (paths.size() == 0) {
            handler.sendEmptyMessage(MSG_DONE);
            return;
        }

        // キャンセル必要かどうかの判定
        if (cancelRequested) {
            handler.sendEmptyMessage(MSG_CANCELLED);
            return;
        }

        // PDFを残すかどうかの個別判定
        try {
            // An exception here is ignored and leaves checkResults null, which is reported as
            // MSG_ERROR below.
            checkResults = imageExtractor.checkPdfFiles(paths.toArray(new String[0]));
        } catch (Exception e) {
        }

        if (checkResults == null) {
            handler.sendEmptyMessage(MSG_ERROR);
            return;
        }

        // The results are applied to paths by index, so the two lengths must be equal.
        if (checkResults.length != paths.size()) {
            handler.sendEmptyMessage(MSG_ERROR);
            return;
        }

        // キャンセル必要かどうかの判定
        if (cancelRequested) {
            handler.sendEmptyMessage(MSG_CANCELLED);
            return;
        }

        try {
            for (int i = 0; i < checkResults.length; i++) {
                // A true result adds the file to the provider; a false result removes the provider
                // row with that path.
                if (checkResults[i]) {
                    MediaFileUtils.insertFileUriByPath(cr, paths.get(i), false);
                } else {
                    MediaFileUtils.deleteByName(cr, paths.get(i));
                }
                // キャンセル必要かどうかの判定。
                if (cancelRequested) {
                    // Stopping here leaves the files already handled in their new provider state.
                    handler.sendEmptyMessage(MSG_CANCELLED);
                    return;
                }
            }
        } catch (Exception ex) {
            AppLog.log(ex.toString());
            handler.sendEmptyMessage(MSG_ERROR);
            return;
        }

        handler.sendEmptyMessage(MSG_DONE);
    }
}
