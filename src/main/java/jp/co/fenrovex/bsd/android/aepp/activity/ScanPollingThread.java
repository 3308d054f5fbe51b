/*
 * Runs a scan in the background: it waits about two seconds at most for the scan service, starts
 * the scan, then polls status every 500 ms until the state is FATAL, CANCEL or FINISH. While
 * polling it reports new pages through message 6 and cancels the scan once stopRequested is set. A
 * second loop waits for a final state, then the page list is appended to imagePaths, the status
 * stored, and a follow-up message sent or startSave called. BusyFlag is released at the end
 * whether or not the service was bound.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.RemoteException;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.BusyFlag;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.network.DocumentSource;
import jp.co.fenrovex.bsd.android.aepp.network.ScanState;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanStatus;

/** Polling thread - polls the scan service until the scan ends. */
class ScanPollingThread extends Thread {
    private final ScannerMainActivity activity;

    ScanPollingThread(ScannerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public synchronized void run() {
        // Ten tries of 200 ms give the connection up to about 2 seconds to set scanService; the
        // loop stops early once it is set.
        for (int i = 0; i < 10 && activity.scanService == null; ++i) {
            ByteUtils.sleep(200);
        }
        if (activity.scanService != null) {
            try {
                // A failed start is only logged; polling still runs and acts on whatever state the
                // service reports.
                activity.scanService.startScan(activity.scanParams);
            } catch (RemoteException e) {
                AppLog.log(e.toString());
            }
            ByteUtils.sleep(200);

            int pages = 0;
            DocumentSource result = DocumentSource.BOOK;

            ScanState state = ScanState.IDLE;
            ScanStatus status = new ScanStatus();
            while (true) {
                // stopRequested is read at the top of each pass, so a stop takes effect within one
                // 500 ms sleep; after cancelling, the second loop collects the final state.
                if (activity.stopRequested) {
                    try {
                        activity.scanService.cancelScan();
                    } catch (RemoteException e) {
                        AppLog.log(e.toString());
                    }
                    break;
                }

                try {
                    status = activity.scanService.getStatus();
                } catch (RemoteException e) {
                    AppLog.log(e.toString());
                    // When status cannot be read this loop ends, and the second loop below reads
                    // it again.
                    break;
                }
                state = status.getState();

                if (state == ScanState.FATAL || state == ScanState.CANCEL || state == ScanState.FINISH) {
                    break;
                }

                int currentPages = status.getPageCount();
                result = status.getSource();
                // Message 6 fires only for a non-BOOK source when the count rose and the page
                // isn't the last; e.g. counts 0, 1, 1, 2 send it twice, for 1 and for 2.
                if (result != DocumentSource.BOOK && (pages < currentPages) && !status.isLastPage()) {
                    activity.pageCount = currentPages;
                    activity.sendHandlerMessage(6);
                    pages = currentPages;
                }

                ByteUtils.sleep(500);
            }

            ArrayList uris = new ArrayList();
            try {
                // This loop has no stop check; it runs until a final state or a RemoteException,
                // in which case uris keeps the last list read or stays empty.
                while (true) {
                    status = activity.scanService.getStatus();
                    uris = status.getPages();
                    state = status.getState();
                    result = status.getSource();
                    if (state == ScanState.FATAL || state == ScanState.CANCEL || state == ScanState.FINISH) {
                        break;
                    }
                    ByteUtils.sleep(500);
                }
            } catch (RemoteException e) {
                AppLog.log(e.toString());
            }

            // Pages are appended, so any paths already in imagePaths are kept.
            activity.imagePaths.addAll(uris);
            activity.scanStatus = status;
            // FINISH with a BOOK result goes to message 1. Other results save the pages. Any
            // state outside the three is handled as fatal.
            if (state == ScanState.CANCEL) {
                activity.sendHandlerMessage(12);
            } else if (state == ScanState.FATAL) {
                activity.sendHandlerMessage(5);
            } else if (state == ScanState.FINISH) {
                if (result == DocumentSource.BOOK) {
                    activity.sendHandlerMessage(1);
                } else {
                    activity.startSave();
                }
            } else {
                AppLog.log("");
                activity.sendHandlerMessage(5);
            }
            BusyFlag.release();
        } else {
            AppLog.log("");
            BusyFlag.release();
        }
    }
}
