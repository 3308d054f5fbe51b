/*
 * Links PrinterMainActivity to the remote service used for printer type 1: on connect the binder
 * is wrapped and stored as selphyService, and on disconnect the field is cleared to null.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import jp.co.fenrovex.bsd.android.aepp.selphy.SelphyRemoteStub;

class SelphyServiceConnection implements ServiceConnection {
	private final PrinterMainActivity activity;

	SelphyServiceConnection(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// asInterface turns the raw binder into the typed interface that PrintJobThread calls for
		// submit, status and cancel.
		activity.selphyService = SelphyRemoteStub.asInterface(service);
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.selphyService = null;
	}
}
