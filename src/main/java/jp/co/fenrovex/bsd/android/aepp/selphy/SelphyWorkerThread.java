/*
 * Runs one submitted print job in the background while holding the service's lock. It resolves the
 * printer's IP from the pending MAC address, reads the printer info, retries the connection until
 * it succeeds or the job is canceled, then loads and runs each pending image in order. Progress
 * goes to the service's status as state codes and the current request index. On cancel a cancel
 * packet is sent; the file is then closed and the channel reset before the lock is released and
 * the job finished.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.common.IntervalTimer;
import jp.co.fenrovex.bsd.android.aepp.network.OperationType;

class SelphyWorkerThread extends Thread {

    final SelphyService service;

    SelphyWorkerThread(SelphyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        String ip = null;
        int ret = 0;

        this.service.lock.acquire(this.service, OperationType.SELPHY);

        // A SelphyException exits without logging; for a failed lookup or info read the state is
        // set just before the throw.
        try {
            this.service.status.setState(2);

            ip = this.service.jobController.findPrinter(this.service.pendingMacAddress);
            if(ip == null) {
                this.service.status.setState(11);
                throw new SelphyException("not found printer");
            }

            this.service.printerInfo = this.service.jobController.readPrinterInfo(ip);
            if(this.service.printerInfo == null) {
                this.service.status.setState(11);
                throw new SelphyException("connection error (1)");
            }

            IntervalTimer timer = new IntervalTimer(180000);
            boolean resume = false;

            while(true) {
                // A -1 result sets resume for the next try, and state 10 once the timer reports
                // elapsed; any other nonzero result sets state 5 and retries without resume.
                ret = this.service.jobController.connect(ip, resume);
                if(ret == 0) {
                    break;
                }

                if(ret == -1) {
                    if( timer.checkElapsed() == true ) {
                        this.service.status.setState(10);
                    }
                    resume = true;
                } else {
                    this.service.status.setState(5);
                    resume = false;
                }

                // Sleep the thread until next connect with printer.
                for(int i = 0; i < 5; i++) {
                    // Checked before each of five 100 ms sleeps, so the retry loop, which
                    // otherwise ends only on a successful connect, stops on cancel.
                    if (this.service.canceled) {
                        throw new SelphyException("canceled");
                    }
                    ByteUtils.sleep(100);
                }
            }

            this.service.status.setState(3);
            int size = this.service.pendingPaths.size();

            for(int i = 0; i < size; i++) {
                this.service.status.setRequest(i);
                // Each image is loaded, sent by runJob and closed before the next one; a rejected
                // image only sets the skipped flag and the job goes on.
                if(this.service.jobController.loadImage((String) this.service.pendingPaths.get(i), this.service.printerInfo)) {
                    this.service.runJob();
                    this.service.jobController.closeFile();
                } else {
                    this.service.status.setSkippedImages(true);
                }

                // Sleep the thread to perform a next operation to printer.
                for(int j = 0; j < 10; j++) {
                    if (this.service.canceled) {
                        throw new SelphyException("canceled");
                    }
                    ByteUtils.sleep(100);
                }
            }
        } catch (SelphyException e) {
        } catch (Exception e) {
            AppLog.log(e.toString());
        } finally {
            // On cancel the cancel packet is sent. If it goes out whole, 500 ms passes before the
            // channel is reset.
            if(this.service.canceled) {
                if (this.service.jobController.sendCancel()) {
                    ByteUtils.sleep(500);
                }
            }
            this.service.jobController.closeFile();
            this.service.jobController.resetChannel();
        }

        this.service.lock.release();
        this.service.finishJob();
    }
}
