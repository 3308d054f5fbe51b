/*
 * Client-side IPrintService for a binder in another process. Each method fills a Parcel with the
 * interface token and its arguments, then calls transact with the code PrintServiceStub dispatches
 * on: 1 to start, 2 to cancel, 3 for status. readException rethrows any exception reported by the
 * remote side before the reply is decoded.
 */
package jp.co.fenrovex.bsd.android.aepp.network.print;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class PrintServiceProxy implements IPrintService {
	private IBinder remote;

	PrintServiceProxy(IBinder obj) {
		remote = obj;
	}

	public IBinder asBinder() {
		return remote;
	}

	public boolean cancelJob() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		boolean isCancelled;

		try {
			data.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.network.print.IPrintService");
			// Flags 0 make a blocking two-way call, so the reply is filled when transact returns.
			remote.transact(2, data, reply, 0);
			reply.readException();
			// Booleans travel as ints, where any nonzero value means true.
			isCancelled = reply.readInt() != 0;
		} finally {
			// Both parcels are recycled even when transact or readException throws.
			reply.recycle();
			data.recycle();
		}

		return isCancelled;
	}

	public boolean startJob(byte[] printerMac, List fileUriStrings,
			List options) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		boolean isStarted;

		try {
			data.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.network.print.IPrintService");
			data.writeByteArray(printerMac);
			data.writeStringList(fileUriStrings);
			// Arguments are written in the order the stub reads them back: byte array, file list,
			// options list.
			data.writeStringList(options);

			remote.transact(1, data, reply, 0);
			reply.readException();

			isStarted = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}

		return isStarted;
	}

	public int[] getStatus() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		int[] status;

		try {
			data.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.network.print.IPrintService");
			remote.transact(3, data, reply, 0);
			reply.readException();

			// The array length travels in the reply, so callers get whatever size the service
			// wrote.
			status = reply.createIntArray();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return status;
	}

}
