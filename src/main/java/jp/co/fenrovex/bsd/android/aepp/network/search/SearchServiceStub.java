/*
 * Service side of the binder link and the entry point for clients. The constructor registers the
 * object under the interface descriptor, so asInterface in the same process gets the object back
 * directly, while a binder from another process is wrapped in SearchServiceProxy. onTransact
 * checks the descriptor, unpacks the arguments and calls the abstract methods that
 * SearchServiceImpl implements. It then writes a no-exception marker followed by the result.
 */
package jp.co.fenrovex.bsd.android.aepp.network.search;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class SearchServiceStub extends Binder implements ISearchService
{

    public SearchServiceStub()
    {
        attachInterface(this, "jp.co.fenrovex.bsd.android.aepp.network.search.ISearchService");
    }

    public static ISearchService asInterface(IBinder ibinder)
    {
        // A null binder gives a null interface instead of a proxy.
        if(ibinder == null)
            return null;
        IInterface iinterface = ibinder.queryLocalInterface("jp.co.fenrovex.bsd.android.aepp.network.search.ISearchService");
        // A local object is returned as it is, so its calls skip parceling; every other binder
        // gets a proxy whose calls go through transact.
        if(iinterface != null && (iinterface instanceof ISearchService))
            return (ISearchService)iinterface;
        else
            return new SearchServiceProxy(ibinder);
    }

    public IBinder asBinder()
    {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        switch(code)
        {
        default:
            return super.onTransact(code, data, reply, flags);

        // The standard descriptor query is answered with the same string the constructor
        // registered.
        case INTERFACE_TRANSACTION: 
            reply.writeString("jp.co.fenrovex.bsd.android.aepp.network.search.ISearchService");
            return true;

        case 2:
            // enforceInterface rejects a parcel whose leading token differs from the one the proxy
            // writes with writeInterfaceToken.
            data.enforceInterface("jp.co.fenrovex.bsd.android.aepp.network.search.ISearchService");
            String s = findIpByMac(data.createByteArray(), data.readInt());
            reply.writeNoException();
            reply.writeString(s);
            return true;

        // Code 1 leaves the switch and is handled by the searchPrinters code after it.
        case 1:
            break;
        }
        // The reply layout, a no-exception marker and then a typed list, is what the proxy's
        // readException and createTypedArrayList expect.
        data.enforceInterface("jp.co.fenrovex.bsd.android.aepp.network.search.ISearchService");
        List list = searchPrinters(data.readInt());
        reply.writeNoException();
        reply.writeTypedList(list);
        return true;
    }
}
