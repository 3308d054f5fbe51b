/*
 * Server side of the print binder. The constructor registers this object under the interface
 * descriptor. asInterface returns that object directly for same-process callers and wraps any
 * other binder in PrintServiceProxy. onTransact checks the token, unpacks arguments in the order
 * the proxy writes them, calls the abstract method and writes back an empty exception marker and
 * the result.
 */
package jp.co.fenrovex.bsd.android.aepp.network.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class PrintServiceStub extends Binder implements IPrintService {

	public PrintServiceStub() {
		attachInterface(this, "jp.co.fenrovex.bsd.android.aepp.network.print.IPrintService");
	}

	/**
	 * A null binder gives null. A local match skips parceling entirely.
	 */
	public static IPrintService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		
		IInterface iin = obj.queryLocalInterface("jp.co.fenrovex.bsd.android.aepp.network.print.IPrintService");
		if (iin != null && iin instanceof IPrintService) {
			return ((IPrintService) iin);
		}
		
		return new PrintServiceProxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean jobStarted;
		byte[] printerMac;
		boolean jobCancelled;
		List options;
		List fileUriStrings;
		int[] statusArray;

		switch (code) {
        // Answers the standard descriptor query that clients send to identify the interface.
        case INTERFACE_TRANSACTION:
        	reply.writeString("jp.co.fenrovex.bsd.android.aepp.network.print.IPrintService");
        	return true;

        case 1:
        	// Rejects parcels whose token does not match the descriptor the proxy writes.
        	data.enforceInterface("jp.co.fenrovex.bsd.android.aepp.network.print.IPrintService");

        	printerMac = data.createByteArray();
        	fileUriStrings = data.createStringArrayList();
        	options = data.createStringArrayList();
        	jobStarted = this.startJob(printerMac, fileUriStrings, options);
        	reply.writeNoException();
        	// Encoded as 1 or 0, matching the proxy's nonzero check.
        	reply.writeInt(jobStarted ? 1 : 0);
        	return true;

        case 2:
        	data.enforceInterface("jp.co.fenrovex.bsd.android.aepp.network.print.IPrintService");
        	jobCancelled = this.cancelJob();
        	reply.writeNoException();
        	reply.writeInt(jobCancelled ? 1 : 0);
        	return true;

        case 3:
        	data.enforceInterface("jp.co.fenrovex.bsd.android.aepp.network.print.IPrintService");
        	statusArray = this.getStatus();
        	reply.writeNoException();
        	reply.writeIntArray(statusArray);
        	return true;
		}

		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
