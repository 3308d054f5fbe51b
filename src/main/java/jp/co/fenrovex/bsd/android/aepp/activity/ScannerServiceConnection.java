/*
 * Keeps the activity's scanService field in step with the binding: it is set to the interface
 * built from the binder on connect and cleared on disconnect. The polling thread waits for this
 * field to be non-null before it starts scanning.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanServiceStub;

/** Service connection - acquires the scan service binder. */
class ScannerServiceConnection implements ServiceConnection {
    private final ScannerMainActivity activity;

    ScannerServiceConnection(ScannerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.scanService = ScanServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.scanService = null;
    }
}
