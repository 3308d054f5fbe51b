/*
 * Turns binder transactions into calls on startScan, cancelScan and getStatus and packs their
 * results back, using the parcel layout ScanServiceProxy writes. asInterface gives in-process
 * callers the stub itself and remote callers a proxy, so the same interface works either way.
 * Unknown codes go to Binder's default handling.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Server side of the scan interface. Subclasses supply startScan, cancelScan and getStatus.
 */
public abstract class ScanServiceStub extends Binder implements ScanServiceInterface
{
    public ScanServiceStub() {
        // Registering the descriptor lets queryLocalInterface find this object when caller and
        // service share a process.
        this.attachInterface(this, "jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
    }

    public static ScanServiceInterface asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
        // A local match is used directly, skipping parcels; anything else is wrapped in a proxy.
        if (queryLocalInterface != null && queryLocalInterface instanceof ScanServiceInterface) {
            return (ScanServiceInterface)queryLocalInterface;
        }
        return new ScanServiceProxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        switch (code) {
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            // Answers the framework's descriptor query.
            case INTERFACE_TRANSACTION: {
                reply.writeString("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
                return true;
            }
            case 1: {
                // enforceInterface rejects a parcel whose leading token does not match this
                // descriptor.
                data.enforceInterface("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
                ScanParams scanParams;
                // Reads the proxy's presence flag; zero passes null to startScan.
                if (data.readInt() != 0) {
                    scanParams = (ScanParams)ScanParams.CREATOR.createFromParcel(data);
                }
                else {
                    scanParams = null;
                }
                final boolean started = this.startScan(scanParams);
                // The no-exception marker must come before the result because the proxy calls
                // readException before readInt.
                reply.writeNoException();
                reply.writeInt(started ? 1 : 0);
                return true;
            }
            case 2: {
                data.enforceInterface("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
                this.cancelScan();
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface("jp.co.fenrovex.bsd.android.aepp.network.scan.IScanService");
                final ScanStatus status = this.getStatus();
                reply.writeNoException();
                if (status != null) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value.
                    status.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
        }
    }
}
