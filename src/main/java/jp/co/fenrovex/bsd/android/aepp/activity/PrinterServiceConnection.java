/*
 * Stores the bound print service's interface on the activity while connected and clears it when
 * the connection drops.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.co.fenrovex.bsd.android.aepp.network.print.PrintServiceStub;

class PrinterServiceConnection implements ServiceConnection {

    final PrinterMainActivity activity;

    PrinterServiceConnection(final PrinterMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        // Wraps the raw binder in the PrintServiceStub interface that the activity calls.
        activity.printService = PrintServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // Callers must check printService for null, as it is cleared whenever the service process
        // goes away.
        activity.printService = null;
    }
}
