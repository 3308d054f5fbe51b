/*
 * Binder contract for one print job: start it with a printer address, file URI strings and
 * options, cancel it, or poll its status array.
 */
package jp.co.fenrovex.bsd.android.aepp.network.print;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IPrintService extends IInterface {
	boolean cancelJob() throws RemoteException;

	boolean startJob(byte[] printerMac, List fileUriStrings, List options) throws RemoteException;

	int[] getStatus() throws RemoteException;
}
