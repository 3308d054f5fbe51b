/*
 * Run as a Runnable, it copies each shared image into a local file and reports back only by
 * posting tasks to the activity's handler. It first checks, in order, storage, the cancel flag, an
 * empty list and a 39-page limit; the first that fails posts an error dialog or a close. Copied
 * URIs go into loadedUris in shared order. Intermediate copies are recorded so a cancel during the
 * loop can delete them. When at least one page is loaded, PrintStartRunnable is posted.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;
import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;

/** Copies the selected images to local files. */
class ImageUriLoader implements Runnable {
    final EulaActivity activity;

    ImageUriLoader(EulaActivity activity) {
        this.activity = activity;
    }

    /**
     * Every outcome reaches the screen through the activity's handler, so dialogs and screen
     * changes run on the handler's thread.
     */
    private void notifyDone() {
        activity.handler.post(new CloseTask(this));
    }

    private void showError(String title, String message) {
        activity.handler.post(new ShowDialogTask(this, title, message));
    }

    /**
     * 共有データをローカルにコピー.
     */
    @Override
    public void run() {
        ArrayList<String> deleteFileList = new ArrayList<String>();
        ContentResolver resolver = activity.getContentResolver();

        // cancel フラグを立て直す
        activity.cancelled = false;

        // Storage must be ready before anything is copied; each failing check in this chain ends
        // the run with nothing loaded.
        if (!StoragePaths.hasRequiredDirs()) {
            AppLog.log("");
            showError(activity.getString(R.string.n28_2_err_storage),
                    activity.getString(R.string.n28_6_msg_err_storage_access));
        }
        // キャンセル判定
        else if (activity.cancelled) {
            notifyDone();
        }
        // 0ファイルチェック
        else if(activity.sharedUris == null || activity.sharedUris.size() < 1) {
            AppLog.log("");
            showError(activity.getString(R.string.n43_3_format_err_all),
                    activity.getString(R.string.n43_4_msg_format_err_all));
        }
        // ページ数チェック
        else if(activity.sharedUris.size() > 39){
            // For example, 40 shared URIs stop here with 39 formatted into the message, while
            // exactly 39 go on to copying.
            AppLog.log("");
            String message = String.format(activity.getString(R.string.n43_2_msg_limit_page_other),
                    39);
            showError(activity.getString(R.string.n43_1_limit_page_other), message);
        }
        else {
            // The list is rebuilt on each run in sharedUris order. Pages whose copy returns
            // Uri.EMPTY are left out.
            activity.loadedUris.clear();
            for (int i = 0; i < activity.sharedUris.size(); i++) {
                Uri loadedUri = MediaFileUtils.copyToFile(resolver, (Uri) activity.sharedUris.get(i)); 

                // Uri.EMPTY marks a page that could not be copied; it is compared by reference
                // with that constant.
                if (loadedUri != Uri.EMPTY) {
                    activity.loadedUris.add(loadedUri);
                    // A returned URI that differs from the source means a new intermediate file
                    // was made, so its data path is recorded for deletion on cancel.
                    if (!loadedUri.toString()
                            .equals(activity.sharedUris.get(i).toString())) {
                        // 中間ファイル削除リストに追加
                        deleteFileList.add(MediaFileUtils.queryDataPath(
                                resolver, loadedUri, "image/jpeg"));
                    }
                }

                // The flag is checked after each page, so the current page always finishes first;
                // only files recorded so far are deleted, and a delete failure is only logged.
                if (activity.cancelled) {
                    try {
                        if (deleteFileList.size() > 0) {
                            MediaFileUtils
                                    .deleteFiles(deleteFileList.toArray(new String[0]));
                        }
                    } catch (Exception e) {
                        AppLog.log(e.toString());
                    }

                    notifyDone();
                    return;
                }
            }
            
            // If every page failed to copy, the same no-file error as an empty selection is shown
            // and nothing more is posted.
            if (activity.loadedUris.size() < 1) {
                AppLog.log("");

        showError(activity.getString(R.string.n43_3_format_err_all), 
					activity.getString(R.string.n43_4_msg_format_err_all));
                return;
            } else {
                activity.handler.post(new PrintStartRunnable(this));
            }
        }
    }
}
