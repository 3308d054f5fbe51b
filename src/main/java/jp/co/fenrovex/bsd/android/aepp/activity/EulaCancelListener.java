/*
 * Records on EulaActivity that its dialog was cancelled by setting the activity's cancelled flag
 * whenever onCancel fires.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class EulaCancelListener implements DialogInterface.OnCancelListener {
	private final EulaActivity activity;

	EulaCancelListener(EulaActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.cancelled = true;
	}
}
