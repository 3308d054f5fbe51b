/*
 * Binder implementation that forwards calls to its PrintService. cancelJob only raises the cancel
 * flag. startJob starts a PrintThread only if the service accepts the job. getStatus snapshots
 * status, current file index, file count and progress without locking.
 */
package jp.co.fenrovex.bsd.android.aepp.network.print;

import java.util.List;

class PrintServiceImpl extends PrintServiceStub {
	final PrintService service;

	PrintServiceImpl(PrintService target) {
		service = target;
	}

	public boolean cancelJob() {
		service.cancelled = true;

		return true;
	}

	public boolean startJob(byte[] printerMac, List fileUriStrings, List options) {
		boolean jobStarted;
		Thread thread;

		jobStarted = service.startJob(printerMac, fileUriStrings, options);
		if (!jobStarted) {
			return false;
		}

		thread = new PrintThread(service);
		thread.start();

		return true;
	}

	public int[] getStatus() {
		int status[];

		status = new int[5];
		status[0] = service.status;
		status[1] = service.currentIndex;
		status[2] = service.totalFiles;
		status[3] = service.progress;
		return status;
	}
}
