package jp.co.fenrovex.bsd.android.aepp.network.search;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Transaction codes: listItems is sent as 1 and search as 2.
 */
public interface ISearchService extends IInterface
{
    public abstract List listItems(int i) throws RemoteException;
    public abstract String search(byte[] data, int i) throws RemoteException;
}
