package jp.co.fenrovex.bsd.android.aepp.network.search;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Transaction codes: searchPrinters is sent as 1 and findIpByMac as 2.
 */
public interface ISearchService extends IInterface
{
    public abstract List searchPrinters(int searchType) throws RemoteException;
    public abstract String findIpByMac(byte[] mac, int selphyType) throws RemoteException;
}
