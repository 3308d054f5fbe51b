/*
 * Client-side binder proxy that turns each SelphyRemoteService call into a transaction on the
 * remote binder. Every method obtains a request and a response parcel, writes the interface token
 * the stub enforces, and transacts with the code the stub switches on: 1 submit, 2 cancel, 3
 * status. Both parcels are recycled in finally, even when the call throws. readException rethrows
 * any exception the service reported before any result is read.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class SelphyRemoteProxy implements SelphyRemoteService {
    private IBinder remote;

    SelphyRemoteProxy(IBinder binder) {
        remote = binder;
    }

    public boolean cancelJob() throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        boolean result = false;

        try {
            request.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.selphy.ISelphyService");
            this.remote.transact(2, request, response, 0);
            response.readException();
            // The stub writes 1 for true and 0 for false; any nonzero int reads as true.
            result = response.readInt() != 0;
        } finally {
            response.recycle();
            request.recycle();
        }
        return result;
    }

    public boolean submitJob(byte[] macAddress, List paths, List options) throws RemoteException {
        boolean result = true;
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();

        try {
            request.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.selphy.ISelphyService");
            // Write order must match the stub's reads: macAddress, paths, options.
            request.writeByteArray(macAddress);
            request.writeStringList(paths);
            request.writeStringList(options);
            this.remote.transact(1, request, response, 0);
            response.readException();
            result = response.readInt() != 0;
        } finally {
            response.recycle();
            request.recycle();
        }
        return result;
    }

    public IBinder asBinder() {
        return this.remote;
    }

    public SelphyStatus getStatus() throws RemoteException {
        SelphyStatus status = null;
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();

        try {
            request.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.selphy.ISelphyService");
            this.remote.transact(3, request, response, 0);
            response.readException();
            // The stub writes a flag int first: 0 means no status and null is returned, otherwise
            // the status follows in the parcel.
            if (response.readInt() != 0) {
                status = (SelphyStatus) SelphyStatus.CREATOR.createFromParcel(response);
            }
        } finally {
            response.recycle();
            request.recycle();
        }
        return status;
    }
}
