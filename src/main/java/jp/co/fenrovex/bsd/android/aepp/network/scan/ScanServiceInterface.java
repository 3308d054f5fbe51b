package jp.co.fenrovex.bsd.android.aepp.network.scan;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Codes 1, 2 and 3 map to startScan, cancelScan and getStatus.
 */
public interface ScanServiceInterface extends IInterface
{
    boolean startScan(final ScanParams scanParams) throws RemoteException;

    void cancelScan() throws RemoteException;

    ScanStatus getStatus() throws RemoteException;
}
