/*
 * Turns numbered messages from the scanning and saving threads into dialogs on the scanner screen.
 * It reads state those threads fill in beforehand: imagePaths, scanStatus, pageCount and
 * saveThread, plus the stopRequested and retryPending flags. Message 2 starts the save thread,
 * whose progress and result are then shown by messages 9 and 7. Message 12 may set retryPending
 * for a later dismiss handler to read. Codes with no case are ignored.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;
import android.os.Message;

import jp.co.fenrovex.bsd.android.aepp.network.DocumentSource;
import jp.co.fenrovex.bsd.android.aepp.network.ScanState;

/** Message handler - displays messages. */
class ScanMessageHandler extends Handler {
    private final ScannerMainActivity activity;
    ScanMessageHandler(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Overriding dispatchMessage instead of handleMessage sends every message straight to this
     * switch.
     */
    @Override
    public void dispatchMessage(Message msg) {
        String message;

        switch (msg.what) {
        // Message 1 shows the page total with the last scanned image. Below 100 pages the dialog
        // offers more scanning with true; at 100 it says no more can be scanned and passes false,
        // e.g. 99 pages gives true and 100 gives false. With no pages all dialogs close.
        case 1:
            int count = activity.imagePaths.size();
            if (count < 1) {
                activity.dialogs.dismissAll();
            } else {
                activity.pageCount = count;
                message = String.format(activity.getString(R.string.n24_2_scan_page), count) + "\n";
                if (activity.pageCount < 100) {
                    // count is at least 1 in this branch, so pageCount - 1 is the index of the
                    // last image.
                    activity.dialogs.showScanDialog(message + activity.getString(R.string.n25_2_msg_more_scan),
                            (String) activity.imagePaths.get(activity.pageCount - 1), true);
                } else {
                    message += String.format(activity.getString(R.string.n25_5_msg_cant_scan_more), 100);
                    activity.dialogs.showScanDialog(message, (String) activity.imagePaths.get(activity.pageCount - 1), false);
                }
            }
            break;

        // Message 2 saves only when pages exist; the wait dialog opens with index and count both
        // -1, and a new ScanSaveThread replaces any earlier one.
        case 2:
            if (activity.imagePaths.size() < 1) {
                activity.dialogs.dismissAll();
            } else {
                activity.dialogs.showWaitDialog(activity.buildProgressMessage(-1, -1));

                activity.saveThread = new ScanSaveThread(activity);
                activity.saveThread.start();
            }
            break;

        case 3:
            activity.dialogs.showCancelingDialog(activity.getString(R.string.n30_1_canceling));
            break;

        // The error code picks the fatal error text. Any other code, or a state other than FATAL,
        // gives the generic scan-failed message.
        case 5:
            ScanState state = activity.scanStatus.getState();
            activity.scanStatus.getSource();
            if (state == ScanState.FATAL) {
                switch (activity.scanStatus.getErrorCode()) {
                // Code 3 formats the 100-page limit into its text, the same limit message 1 uses.
                case 3:
                    message = String
                            .format(activity.getString(R.string.n25_6_msg_cant_scan_more_chk),
                                    100);
                    break;
                case 4:
                    message = activity.getString(R.string.n24_13_msg_cant_comm_scan);
                    break;
                case 6:
                    message = activity.getString(R.string.n28_6_msg_err_storage_access);
                    break;
                case 7:
                    message = activity.getString(R.string.n24_12_msg_err_chk_printer);
                    break;
                case 8:
                    message = activity.getString(R.string.n24_11_msg_busy_chk);
                    break;
                case 9:
                    message = activity.getString(R.string.n24_17_cant_adf_scan);
                    break;
                case 10:
                    message = activity.getString(R.string.n17_4_msg_chk_printer);
                    break;
                default:
                    message = activity.getString(R.string.n24_5_msg_scan_failed);
                    break;
                }
            } else {
                message = activity.getString(R.string.n24_5_msg_scan_failed);
            }
            activity.dialogs.showMessageDialog(message);
            break;

        // Message 6 names the page being scanned, one past pageCount; e.g. after 2 pages it shows
        // page 3.
        case 6:
            message = activity.getString(R.string.n24_1_scanning) + "\n"
                    + String.format(activity.getString(R.string.n24_2_scan_page), activity.pageCount + 1);
            activity.dialogs.showBusyDialog(message);
            break;

        // With isFinished true, the cancel or error branch runs and imagePaths is cleared. Otherwise
        // the output path is taken and the result shown.
        case 7:
            if (activity.saveThread.isFinished()) {
                if (activity.saveThread.isCancelled()) {
                    activity.dialogs.dismissAll();
                } else {
                    message = activity.getString(R.string.n17_11_msg_app_error);
                    activity.dialogs.showMessageDialog(message);
                }
                // Clearing imagePaths drops the scanned pages, so a later message 1 or 2 finds
                // none and only closes dialogs.
                activity.imagePaths.clear();
            } else {
                activity.outputPath = activity.saveThread.getOutputPath();
                activity.dialogs.dismissAll();
                activity.showResults();
            }
            break;

        // Message 9 redraws the wait dialog from the save thread's current index and page count,
        // so saveThread must already have been set by message 2.
        case 9:
            activity.dialogs.showWaitDialog(activity.buildProgressMessage(activity.saveThread
                    .getCurrentIndex(), activity.saveThread.getPageCount()));
            break;

        case 10:
            message = activity.getString(R.string.n17_10_msg_used);
            activity.dialogs.showMessageDialog(message);
            break;

        case 11:
            message = activity.getString(R.string.n13_3_msg_cant_set_printer);
            activity.dialogs.showMessageDialog(message);
            break;

        // Message 12 handles a cancelled scan: retryPending is reset first and set again only for
        // a BOOK source when stopRequested is false. With stopRequested true, message 1 is queued
        // instead to show the pages scanned so far.
        case 12:
            DocumentSource result = activity.scanStatus.getSource();
            activity.retryPending = false;

            if (result == DocumentSource.BOOK) {
                if (activity.stopRequested) {
                    // This queues message 1 on this same handler, so it runs after the current
                    // case returns.
                    sendEmptyMessage(1);
                } else {
                    message = activity.getString(R.string.n24_9_msg_scan_cancel);
                    activity.retryPending = true;
                    activity.dialogs.showMessageDialog(message);
                }
            } else {
                message = activity.getString(R.string.n24_10_msg_scan_cancel_chk);
                activity.dialogs.showMessageDialog(message);
            }
            break;

        case 13:
            message = activity.getString(R.string.n5_8_msg_wifi);
            activity.dialogs.showMessageDialog(message);
            break;
        }
    }
}
