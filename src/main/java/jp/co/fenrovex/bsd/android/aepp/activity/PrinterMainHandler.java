package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that takes message code 1 as a request to redraw the progress preview and passes every
 * other message to normal Handler dispatch.
 */
class PrinterMainHandler extends Handler {
	private final PrinterMainActivity activity;

	PrinterMainHandler(PrinterMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg){
		if (msg.what == 1) {
			activity.progressDialog.refreshPreview();
		} else {
			super.dispatchMessage(msg);
		}
	}
};
