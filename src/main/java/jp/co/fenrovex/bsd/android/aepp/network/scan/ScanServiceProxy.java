package jp.co.fenrovex.bsd.android.aepp.network.scan;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the interface. The codes 1, 2 and 3 must match ScanServiceStub.onTransact.
 */
class ScanServiceProxy implements ScanServiceInterface
{
    private IBinder remote;

    ScanServiceProxy(final IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void cancelScan() throws RemoteException {
        // Both parcels come from a pool and are recycled in finally, even when the call throws.
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
            this.remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public boolean startScan(final ScanParams scanParams) throws RemoteException {
        boolean b = true;
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
            if (scanParams != null) {
                obtain.writeInt(1);
                scanParams.writeToParcel(obtain, 0);
            }
            else {
                obtain.writeInt(0);
            }
            this.remote.transact(1, obtain, obtain2, 0);
            // Raises any exception recorded by the remote side before a result is read.
            obtain2.readException();
            // Any nonzero reply means true.
            if (obtain2.readInt() == 0) {
                b = false;
            }
            return b;
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public ScanStatus getStatus() throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
            this.remote.transact(3, obtain, obtain2, 0);
            obtain2.readException();
            if (obtain2.readInt() != 0) {
                return (ScanStatus)ScanStatus.CREATOR.createFromParcel(obtain2);
            }
            return null;
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
