/*
 * Service-side binder base that unpacks incoming transactions and calls the matching
 * SelphyRemoteService method, which subclasses implement. The constructor registers this object
 * under the interface descriptor, so asInterface given a binder from the same process returns the
 * object itself and calls skip parceling. A binder from another process is wrapped in a
 * SelphyRemoteProxy. Results go back as an int, and a status is written only after a flag of 1.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SelphyRemoteStub extends Binder implements SelphyRemoteService  {
    public SelphyRemoteStub() {
        attachInterface( this, "jp.co.fenrovex.bsd.android.aepp.selphy.ISelphyService" );
    }

    public static SelphyRemoteService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iface = binder.queryLocalInterface( "jp.co.fenrovex.bsd.android.aepp.selphy.ISelphyService" );
        // queryLocalInterface returns null for a binder in another process, which selects the
        // proxy.
        return ((iface != null) && iface instanceof SelphyRemoteService) ? ((SelphyRemoteService) iface) : new SelphyRemoteProxy( binder );
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Codes are 1 submitJob, 2 cancelJob and 3 getStatus. Each must match the proxy's code, and
     * arguments must be read in the order the proxy writes them.
     */
    public boolean onTransact(int code, Parcel request, Parcel response, int flags) throws RemoteException {
        boolean ret = true;
        switch (code) {
            case 1: {
                request.enforceInterface( "jp.co.fenrovex.bsd.android.aepp.selphy.ISelphyService" );
                boolean result = this.submitJob( request.createByteArray(), request.createStringArrayList(), request.createStringArrayList() );
                // writeNoException precedes the result so the proxy's readException finds no error
                // marker.
                response.writeNoException();
                response.writeInt( result ? 1 : 0 );
                break;
            }
            case 2: {
                request.enforceInterface( "jp.co.fenrovex.bsd.android.aepp.selphy.ISelphyService" );
                boolean result = this.cancelJob();
                response.writeNoException();
                response.writeInt( result ? 1 : 0 );
                break;
            }
            case 3: {
                request.enforceInterface( "jp.co.fenrovex.bsd.android.aepp.selphy.ISelphyService" );
                SelphyStatus status = this.getStatus();
                response.writeNoException();
                if (status != null) {
                    response.writeInt( 1 );
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the status as a
                    // return value.
                    status.writeToParcel( response, 1 );
                } else {
                    response.writeInt( 0 );
                }
                break;
            }
            // Answers the framework's descriptor query with the same token the proxy writes.
            case INTERFACE_TRANSACTION: {
                response.writeString("jp.co.fenrovex.bsd.android.aepp.selphy.ISelphyService");
                break;
            }
            default: {
                ret = super.onTransact(code, request, response, flags);
                break;
            }
        }
        return ret;
    }
}
