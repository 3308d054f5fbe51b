/*
 * Client side of the binder link. Each call writes the interface token and then its arguments into
 * a pooled Parcel, sends them with the code that SearchServiceStub.onTransact switches on,
 * rethrows any exception the service wrote, and reads the result. Both parcels are recycled in
 * finally, so they go back to the pool even when transact or readException throws.
 */
package jp.co.fenrovex.bsd.android.aepp.network.search;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import jp.co.fenrovex.bsd.android.aepp.network.BJNPData;

class SearchServiceProxy
    implements ISearchService
{

    SearchServiceProxy(IBinder ibinder)
    {
        remote = ibinder;
    }

    public IBinder asBinder()
    {
        return remote;
    }

    public List searchPrinters(int searchType)
        throws RemoteException
    {
        List list;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.network.search.ISearchService");
            // The write order here must match the read order in SearchServiceStub.onTransact.
            data.writeInt(searchType);
            // Flag 0 makes the call synchronous, so the thread blocks until the service replies.
            remote.transact(1, data, reply, 0);
            reply.readException();
            // Each element is rebuilt with BJNPData.CREATOR, which pairs with writeTypedList on
            // the stub side; a null list written there comes back as null.
            list = reply.createTypedArrayList(BJNPData.CREATOR);
            return list;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    public String findIpByMac(byte mac[], int selphyType)
        throws RemoteException
    {
        String s;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("jp.co.fenrovex.bsd.android.aepp.network.search.ISearchService");
            // mac goes first and selphyType second, matching createByteArray and then readInt in
            // the stub.
            data.writeByteArray(mac);
            data.writeInt(selphyType);
            remote.transact(2, data, reply, 0);
            reply.readException();
            s = reply.readString();
            return s;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    private IBinder remote;
}
