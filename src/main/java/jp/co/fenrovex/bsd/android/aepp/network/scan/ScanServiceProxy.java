/*
 * Client side of the scan binder. Each method writes the interface token and its arguments into a
 * Parcel and calls transact with the code the stub dispatches on. It then rethrows any remote
 * exception through readException and reads the result. Nullable values travel behind a 1/0
 * presence int, so the write order must match ScanServiceStub.onTransact exactly.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ScanServiceProxy implements ScanServiceInterface
{
    private IBinder remote;

    ScanServiceProxy(final IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void cancelScan() throws RemoteException {
        // Both parcels come from the pool and are recycled in finally, even when transact or
        // readException throws.
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public boolean startScan(final ScanParams scanParams) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
            // The presence flag lets the stub rebuild a null ScanParams as null.
            if (scanParams != null) {
                data.writeInt(1);
                scanParams.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            // Any nonzero int means started; the stub writes 1 or 0.
            return reply.readInt() != 0;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public ScanStatus getStatus() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            // Zero means the service had no status, and null is returned.
            if (reply.readInt() != 0) {
                return (ScanStatus)ScanStatus.CREATOR.createFromParcel(reply);
            }
            return null;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
