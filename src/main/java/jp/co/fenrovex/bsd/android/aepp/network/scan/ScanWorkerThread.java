/*
 * Holds the job tracker for the whole run and finds the device address from the engine's MAC
 * address. It connects on port 8612, then polls with GETSTATUS until the device is idle, each wait
 * bounded by a 180-second IntervalTimer. stopRequested, set from another thread, is checked
 * between steps and every 100 ms while waiting. After the catch and finally blocks the thread
 * closes the transport if it connected, releases the tracker and calls stopScan.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.common.IntervalTimer;
import jp.co.fenrovex.bsd.android.aepp.network.OperationType;
import jp.co.fenrovex.bsd.android.aepp.network.PrinterSearcher;
import jp.co.fenrovex.bsd.android.aepp.network.ScanState;

/**
 * Runs one scan job: it finds the device, connects, waits for idle, then scans. Each ScanException
 * message becomes a status error code and state.
 */
class ScanWorkerThread extends Thread {
    final ScanService service;

    ScanWorkerThread(ScanService scanService) {
        super();
        service = scanService;
    }

    @Override
    public void run() {
        boolean networkError;
        int connectResult;
        int jobId;
        boolean isHandled;
        IntervalTimer retryTimer;

        jobId = 0;
        networkError = false;
        isHandled = false;
        // Starts non-zero so the transport is not closed if the run fails before connecting.
        connectResult = -3;
        retryTimer = null;

        service.jobTracker.acquire(service, OperationType.SCAN);
        try {
            int sleepIdx;

            String deviceIp;

            deviceIp = new PrinterSearcher().findIpByMac(service.engine.getMacAddress());
            if (deviceIp == null) {
                throw new ScanException("network");
            }

            service.status.setState(ScanState.SCANNING);

            // Limits how long connect may keep returning -1 before the scan fails as "network".
            retryTimer = new IntervalTimer(1000 * 180);

            boolean isNetWaited;

            isNetWaited = false;

            while (!service.stopRequested) {
                // isNetWaited is true after a -1 result and false after any other non-zero result.
                connectResult = service.transport.connect(deviceIp, 8612, isNetWaited);
                if (connectResult == 0) {
                    break;
                } else if (connectResult == -1) {
                    if (retryTimer.checkElapsed()) {
                        throw new ScanException("network");
                    }
                    isNetWaited = true;
                } else {
                    isNetWaited = false;
                }

                // Waits 500 ms in 100 ms steps, so a cancel is noticed within about 100 ms.
                for (sleepIdx = 0; sleepIdx < 5; ++sleepIdx) {
                    if (service.stopRequested) {
                        throw new ScanException("cancel");
                    }

                    ByteUtils.sleep(100);
                }
            }

            // The loop also ends when stopRequested turns true, which is reported as a cancel and
            // not as a connection.
            if (service.stopRequested) {
                throw new ScanException("cancel");
            }

            // A fresh 180-second limit for the device to report IDLE.
            retryTimer = new IntervalTimer(1000 * 180);

            // Poll the device status until it becomes idle
            while (true) {
                if (service.stopRequested) {
                    throw new ScanException("cancel");
                }

                // A false result from modeShift(-1) before any status query ends the scan as
                // "network".
                if (!service.modeShift(-1)) {
                    throw new ScanException("network");
                }

                service.sendCommand(ScanCommandType.GETSTATUS);

                if (service.engine.getStatusDeviceState() == ScanDeviceState.IDLE) {
                    break;
                }

                if (retryTimer.checkElapsed()) {
                    throw new ScanException("checkprinter");
                }

                for (sleepIdx = 0; sleepIdx < 5; ++sleepIdx) {
                    if (service.stopRequested) {
                        throw new ScanException("cancel");
                    }

                    ByteUtils.sleep(100);
                }
            }

            // A job with no name that uses both sides is refused, which gives error code 9.
            if ((service.engine.getJobName() == null) && service.engine.shouldUseBothSides()) {
                throw new ScanException("jpegadfbothonpaper");
            }

            jobId = service.startJob();
            // A job id below 1 is reported as a network failure.
            if (jobId < 1) {
                throw new ScanException("network");
            }
            if (!service.modeShift(jobId)) {
                throw new ScanException("network");
            }

            service.runScan();
        } catch (ScanException e) {
            String err;

            err = e.getMessage();
            // "cancel" gives code 2 and CANCEL. Other messages give FATAL with codes: overcount 3,
            // network 4, storage 6, adf 7, busy 8, jpegadfbothonpaper 9, checkprinter 10.
            if (err.equals("cancel")) {
                service.status.setErrorCode(2);
                service.status.setState(ScanState.CANCEL);
            } else {
                if (err.equals("overcount")) {
                    service.status.setErrorCode(3);
                } else if (err.equals("adf")) {
                    service.status.setErrorCode(7);
                } else if (err.equals("network")) {
                    service.status.setErrorCode(4);
                    // A network error skips endJob below and closes the transport with
                    // the retry flag.
                    networkError = true;
                } else if (err.equals("storage")) {
                    service.status.setErrorCode(6);
                } else if (err.equals("busy")) {
                    service.status.setErrorCode(8);
                } else if (err.equals("jpegadfbothonpaper")) {
                    service.status.setErrorCode(9);
                } else if (err.equals("checkprinter")) {
                    service.status.setErrorCode(10);
                } else {
                    // Any other message, unknown ones included, gets error code 5.
                    service.status.setErrorCode(5);
                }
                service.status.setState(ScanState.FATAL);
            }
            isHandled = true;
        } catch (Exception e) {
            service.status.setState(ScanState.FATAL);
            isHandled = true;
        } finally {
            // jobId is above zero only once startJob returned at least 1.
            if (!networkError && jobId > 0) {
                service.endJob(jobId);
            }
            // Handled errors keep their CANCEL or FATAL state
            if (!isHandled) {
                service.status.setState(ScanState.FINISH);
            }
        }

        // connectResult is 0 only after a successful connect, so the transport is closed only in that
        // case.
        if (connectResult == 0) {
            service.transport.close(networkError);
        }

        // Reached after success and after handled errors, since the catch blocks absorb
        // ScanException and Exception.
        service.jobTracker.release();
        service.stopScan();
    }
}
