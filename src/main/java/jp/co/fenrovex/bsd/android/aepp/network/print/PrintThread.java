/*
 * Worker started for each accepted job. It registers the print operation, resolves the printer's
 * IP from its stored address, connects with retries, opens the session and sends the files in
 * order. It then disconnects, releases the tracker and resets the service. A cancel, whether
 * raised by the client or by a failure inside the service, ends the job at the next check.
 */
package jp.co.fenrovex.bsd.android.aepp.network.print;

import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.common.IntervalTimer;
import jp.co.fenrovex.bsd.android.aepp.network.OperationType;
import jp.co.fenrovex.bsd.android.aepp.network.PrinterSearcher;

class PrintThread extends Thread {
	final PrintService service;

	PrintThread(PrintService target) {
		service = target;
	}

	public void run() {
		IntervalTimer timer;
		PrinterSearcher searcher;
		boolean skipWait = false;
		String serverIp;
		int connResult;
		int count;

		service.jobTracker.acquire(service, OperationType.PRINT);
		searcher = new PrinterSearcher();

		try {
			service.status = 2;

			serverIp = searcher.findIpByMac(service.printerMac);

			if (serverIp == null) {
				service.status = 11;
				throw new Exception();
			}

			// After 180 s, each further -1 connect result sets status 10. Any other nonzero result
			// sets status 5 and clears skipWait for the next attempt.
			timer = new IntervalTimer(180000);

			while (true) {
				connResult = service.connection.connectDefault(serverIp, skipWait);
				if (connResult == 0) {
					break;
				}
				
				if (connResult == -1) {
					if (timer.checkElapsed()) {
						service.status = 10;
					}
					skipWait = true;
				} else {
					service.status = 5;
					skipWait = false;
				}

				// Waits 500 ms between attempts, checking cancel every 100 ms; the retry loop has
				// no limit besides success or cancel.
				for (int i = 0; i < 5; i++) {
					if (service.cancelled) {
						throw new Exception();
					}
					ByteUtils.sleep(100);
				}
			}

			if (!service.openSession()) {
				throw new Exception();
			}

			service.status = 3;
			count = service.files.size();
			for (int i = 0; i < count; i++) {
				service.currentIndex = i;
				service.sendFile((String) service.files.get(i));

				// Pauses 1 s between files. sendFile signals failure only through cancelled, so it
				// is checked here.
				for (int j = 0; j < 10; j++) {
					if (service.cancelled) {
						throw new Exception();
					}
					ByteUtils.sleep(100);
				}
			}
		} catch (Exception e) {
			// any failure ends the job; the state is reset below
		} finally {
			// After a cancel, a live connection gets 500 ms before it is closed.
			if (service.cancelled && service.connection.checkAlive()) {
				ByteUtils.sleep(500);
			}
			service.connection.disconnect();
		}
		service.jobTracker.release();
		// reset runs last, so sessionActive allows a new job only after disconnect and release.
		service.reset();
	}
}
