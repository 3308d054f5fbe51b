package jp.co.fenrovex.bsd.android.aepp.network.scan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of the scan interface. Subclasses supply startScan, cancelScan and getStatus.
 */
public abstract class ScanServiceStub extends Binder implements ScanServiceInterface
{
    public ScanServiceStub() {
        this.attachInterface(this, "jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
    }

    /**
     * A same-process binder returns the local object directly and skips parceling. A remote binder
     * is wrapped in a proxy.
     */
    public static ScanServiceInterface asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
        if (queryLocalInterface != null && queryLocalInterface instanceof ScanServiceInterface) {
            return (ScanServiceInterface)queryLocalInterface;
        }
        return new ScanServiceProxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        switch (n) {
            default: {
                return super.onTransact(n, parcel, parcel2, n2);
            }
            // Answers with the interface descriptor only.
            case 1598968902: {
                parcel2.writeString("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
                return true;
            }
            case 1: {
                // Each call checks the token written by the proxy's writeInterfaceToken, and a
                // mismatch is rejected.
                parcel.enforceInterface("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
                ScanParams createFromParcel;
                // A leading int marks null (0) or present (nonzero) params, matching the proxy's
                // encoding.
                if (parcel.readInt() != 0) {
                    createFromParcel = (ScanParams)ScanParams.CREATOR.createFromParcel(parcel);
                }
                else {
                    createFromParcel = null;
                }
                final boolean started = this.startScan(createFromParcel);
                parcel2.writeNoException();
                parcel2.writeInt(started ? 1 : 0);
                return true;
            }
            case 2: {
                parcel.enforceInterface("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
                this.cancelScan();
                parcel2.writeNoException();
                return true;
            }
            case 3: {
                parcel.enforceInterface("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
                final ScanStatus status = this.getStatus();
                parcel2.writeNoException();
                // The same 0/1 marker precedes the status, as read by ScanServiceProxy.getStatus.
                if (status != null) {
                    parcel2.writeInt(1);
                    status.writeToParcel(parcel2, 1);
                }
                else {
                    parcel2.writeInt(0);
                }
                return true;
            }
        }
    }
}
