/*
 * Deletes a batch of files on a background thread and reports through broadcasts and optional
 * toasts. The first start reads the paths and the toast flag from the intent, starts the worker
 * and broadcasts START_PROC; later starts only broadcast PROCESSING. For each path it removes the
 * file, the related image files found by its base name, and its entry by name. A failed file
 * deletion ends the batch with a FAILED broadcast and stopSelf.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import jp.co.fenrovex.bsd.android.aepp.activity.R;

public class DeleteFileService extends Service {
	String[] paths;
	private boolean showInfo;

	/**
	 * The handler is created with the service, so toasts and broadcasts are posted back to the
	 * main thread.
	 */
	private Handler handler = new Handler();

	private Thread worker;

	private void postToast(int id) {
		if (handler != null && showInfo)
			handler.post(new ToastRunnable(this, id));
	}

	void finishWithAction(String action) {
		handler.post(new BroadcastRunnable(this, action));
		stopSelf();
	}

	public void deleteFiles() {

		if (paths == null) {
			finishWithAction("jp.co.fenrovex.bsd.android.aepp.intent.FAILED");
			return;
		}

		ContentResolver contentResolver = getContentResolver();

		// Files deleted before a failure stay deleted; the abort skips the remaining paths and the
		// final cleanup.
		for (int i = 0; i < paths.length; i++) {
			int delRet = -1;
			try {
				delRet = MediaFileUtils.deleteFile(paths[i]);
			} catch (Exception e) {
				AppLog.log(e.toString());

			} finally {
				// Abort when the file could not be deleted
				if (delRet < 0) {
					AppLog.log("");
					postToast(R.string.n28_3_msg_err_storage_proc);
					finishWithAction("jp.co.fenrovex.bsd.android.aepp.intent.FAILED");
					return;
				}
			}

			try {
				String baseName = MediaFileUtils.getFileName(paths[i]);
				try {
					MediaFileUtils.deleteFiles(MediaFileUtils.listImageFiles(
							contentResolver, baseName, true));
				} catch (Exception e) {
					AppLog.log(e.toString());
				}
			} catch (Exception e) {
				AppLog.log(e.toString());
			}
			MediaFileUtils.deleteByName(contentResolver, paths[i]);
		}

		MediaFileUtils.cleanWorkFiles(null);

		postToast(R.string.n21_7_msg_delete_done);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		worker = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);

		// worker is only reset in onCreate, so one service instance runs a single batch.
		if (worker == null) {

			paths = intent.getStringArrayExtra("params.ORG_PATH");
			showInfo = intent.getBooleanExtra("params.INFO_SHOW_INFO", true);

			worker = new Thread(new FinishDeleteRunnable(this));
			worker.start();

			sendBroadcast(new Intent("jp.co.fenrovex.bsd.android.aepp.intent.START_PROC"));

		} else {
			sendBroadcast(new Intent("jp.co.fenrovex.bsd.android.aepp.intent.PROCESSING"));
		}

	}

}
