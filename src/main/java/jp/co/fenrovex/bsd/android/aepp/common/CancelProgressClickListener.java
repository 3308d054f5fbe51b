/*
 * Click listener that cancels the progress dialog given at construction and ignores the dialog
 * passed to onClick, so a button on one dialog can stop another dialog.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 中断クリック時のリスナ.
 */
class CancelProgressClickListener implements DialogInterface.OnClickListener {

	private final ProgressDialog progressDialog;

	/**
	 * コンストラクタ.
	 * 
	 * @param progressDialog
	 *            プログレスダイアログ
	 */
	CancelProgressClickListener(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		progressDialog.cancel();
	}
}
