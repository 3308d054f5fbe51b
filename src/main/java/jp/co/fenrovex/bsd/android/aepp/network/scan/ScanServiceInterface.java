package jp.co.fenrovex.bsd.android.aepp.network.scan;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Codes 1, 2 and 3 map to prepare, reset and getStatus.
 */
public interface ScanServiceInterface extends IInterface
{
    boolean prepare(final ScanParams p0) throws RemoteException;

    void reset() throws RemoteException;

    ScanStatus getStatus() throws RemoteException;
}
