/*
 * Binder interface to submit a print job for a MAC address, cancel it, or read its status.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface SelphyRemoteService extends IInterface {

    boolean cancelJob() throws RemoteException;

    boolean submitJob(byte[] macAddress, List paths, List options) throws RemoteException;

    SelphyStatus getStatus() throws RemoteException;
}
