/*
 * Background worker that submits a print job and then polls its status until it ends or the user
 * cancels. It chooses one of two remote services by printer type: type 1 gets file paths and the
 * border option through selphyService, other types get Uri strings plus paper size, media type and
 * border through printService. While polling it forwards each status array to messageHandler about
 * every two seconds, and when it stops it posts one result code through postMessage. Both the
 * success and the rejected-submit paths release BusyFlag and clear activity.busy.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.BusyFlag;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.common.IntervalTimer;
import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;
import jp.co.fenrovex.bsd.android.aepp.selphy.SelphyStatus;

class PrintJobThread extends Thread {
	private final PrinterMainActivity activity;

	PrintJobThread(PrinterMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int[] ret = null;
		boolean result = false;
		ArrayList uriStrings = new ArrayList();
		ArrayList options = new ArrayList();

		try {
			if (PrinterMainActivity.printerData.getSelphyType() == 1) {
				for (int i = 0 ;i < this.activity.printUris.size(); i++){
					// Type 1 is sent file-system paths looked up for each Uri as image/jpeg, not
					// Uri strings.
					uriStrings.add(MediaFileUtils.queryDataPath(this.activity.resolver, (Uri) this.activity.printUris.get(i), "image/jpeg"));
				}
				options.add(PrinterMainActivity.printerData.getBorder());
				result = this.activity.selphyService.submitJob(PrinterMainActivity.printerData.getMacAddressBytes(), uriStrings, options);
			} else {
				for (int i = 0 ;i < this.activity.printUris.size(); i++){
					uriStrings.add(((Uri) this.activity.printUris.get(i)).toString());
				}
				options.add(PrinterMainActivity.printerData.getPaperSize());
				options.add(PrinterMainActivity.printerData.getMediaType());
				options.add(PrinterMainActivity.printerData.getBorder());
				result = this.activity.printService.startJob(PrinterMainActivity.printerData.getMacAddressBytes(), uriStrings, options);
			}
		} catch (RemoteException e) {
			AppLog.d(e.toString());
			// A remote failure is treated like a rejected job and later posts result 4.
			result = false;
		}

		if (result) {
			ByteUtils.sleep(100);
			IntervalTimer statusTimer = new IntervalTimer(2000);
			int stat = 0;
			while (true) {
				// The flag is static on PrinterMainActivity and is set by the progress dialog's
				// cancel button; it is checked on each 200 ms pass.
				if (PrinterMainActivity.cancelRequested) {
					// cancel requested from the progress dialog
					try {
						if (PrinterMainActivity.printerData.getSelphyType() == 1) {
							this.activity.selphyService.cancelJob();
						} else {
							this.activity.printService.cancelJob();
						}
					} catch (RemoteException e) {
						AppLog.d(e.toString());
					}
					break;
				}
				if (statusTimer.checkElapsed()) {
					try {
						if (PrinterMainActivity.printerData.getSelphyType() == 1) {
							SelphyStatus selphyStatus = this.activity.selphyService.getStatus();
							ret = selphyStatus.getValues();
							// For type 1, printEnded follows the status's skipped-images flag on
							// every poll.
							this.activity.printEnded = selphyStatus.hasSkippedImages();
						} else {
							ret = this.activity.printService.getStatus();
						}
					} catch (RemoteException e) {
						AppLog.d(e.toString());
					}
					if (ret != null) {
						stat = ret[0];
						// Statuses 4, 11 and 12 end the loop and are never forwarded, so the
						// progress dialog does not see them.
						if (stat == 4
								|| stat == 11
								|| stat == 12) {
							break;
						}
						Message msg = this.activity.messageHandler.obtainMessage();
						Bundle dat = new Bundle();
						dat.putInt("messenger", 1);
						dat.putIntArray("stat", ret);
						msg.setData(dat);
						this.activity.messageHandler.sendMessage(msg);
					}
				}
				ByteUtils.sleep(200);
			}

			// Result codes: 2 after a cancel, 3 after status 4, 5 after status 11, and 6
			// otherwise, which can only be status 12.
			if (PrinterMainActivity.cancelRequested) {
				this.activity.postMessage(2);
			} else {
				if (stat == 4) {
					this.activity.postMessage(3);
				} else if (stat == 11) {
					this.activity.postMessage(5);
				} else {
					this.activity.postMessage(6);
				}
			}
			BusyFlag.release();
			this.activity.busy = false;
		} else {
			this.activity.postMessage(4);
			BusyFlag.release();
			this.activity.busy = false;
		}
	}
}
