/*
 * Drives a network scan as an Android service. runScan steps the scanner through its command
 * sequence with sendCommand and streams each page's data into a work file with receiveData. Pages,
 * job name and last-page flag go into a ScanStatus that prepareScan creates fresh for each run;
 * clients reach the service through the binder. sendCommand and receiveData share a busy rule:
 * retry every 500 ms while the device reports PC_SCANNING or RETRY, and give up after 360 tries.
 * XML job control (startJob, modeShift, endJob) uses the same transport and reports failure as -1
 * or false instead of throwing.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.common.JobTracker;
import jp.co.fenrovex.bsd.android.aepp.network.CommandBuilder;
import jp.co.fenrovex.bsd.android.aepp.network.DocumentSource;
import jp.co.fenrovex.bsd.android.aepp.network.OperationType;
import jp.co.fenrovex.bsd.android.aepp.network.PrinterConnection;
import jp.co.fenrovex.bsd.android.aepp.network.PrinterMessage;
import jp.co.fenrovex.bsd.android.aepp.network.ResponseParser;

public class ScanService extends Service implements PrinterMessage {
    /**
     * Replaced on each prepareScan; runScan writes pages and progress into it.
     */
    ScanStatus status;
    /**
     * Volatile because it is set outside the worker thread and read there on each receiveData
     * loop.
     */
    volatile boolean stopRequested;
    /**
     * Builds every scan request and interprets every scan reply; runScan reads job name, page
     * index and phase from it.
     */
    ScanCommand engine;
    private CommandBuilder commandStrings;
    /**
     * Carries both the binary scan commands and the XML job-control messages.
     */
    PrinterConnection transport;
    private ResponseParser xmlParser;
    JobTracker jobTracker;
    private ScanFileManager fileManager;
    /**
     * startScanThread allows only one live worker at a time.
     */
    private ScanWorkerThread scanThread;
    /**
     * Returned from onBind for every client.
     */
    private final ScanServiceStub binder;

    public ScanService() {
        this.stopRequested = false;
        this.engine = new ScanCommand();
        this.commandStrings = new CommandBuilder(OperationType.SCAN);
        this.transport = new PrinterConnection(OperationType.SCAN);
        this.xmlParser = new ResponseParser(OperationType.SCAN);
        this.jobTracker = new JobTracker();
        this.fileManager = new ScanFileManager();
        this.scanThread = null;
        this.binder = new ScanServiceAdapter(this);
    }

    /**
     * Sends one command and waits for an OK reply, resending the same request while the device is
     * busy scanning. For example, steady PC_SCANNING replies give up with "network" after 360
     * tries at 500 ms, about three minutes. A busy reply in any other device state fails at once
     * with "busy".
     */
    void sendCommand(final ScanCommandType scanCommandType) throws ScanException {
        final byte[] request = this.engine.getRequest(scanCommandType);
        int busyCount = 0;
        // A negative send result ends the loop and falls through to the "network" exception at the
        // end.
        while (this.transport.sendData(request, 0, request.length) >= 0) {
            ByteUtils.sleepShortly();
            final byte[] status = this.transport.readStatus();
            if (status == null) {
                throw new ScanException("network");
            }
            final ScanResponseCode parseResponse = this.engine.parseResponse(scanCommandType, status, status.length);
            if (parseResponse == ScanResponseCode.OK) {
                return;
            }
            // a failed GETERROR must not ask for the error again
            if (scanCommandType == ScanCommandType.GETERROR) {
                throw new ScanException("fatal");
            }
            if (parseResponse == ScanResponseCode.ERROR) {
                throw new ScanException("fatal");
            }
            if (parseResponse == ScanResponseCode.NG) {
                // On NG the device is asked for its error detail, and the engine's error kind
                // becomes the exception message. If GETERROR itself fails, its "fatal" propagates
                // instead.
                this.sendCommand(ScanCommandType.GETERROR);
                throw new ScanException(this.engine.getErrorKind());
            }
            if (parseResponse != ScanResponseCode.BUSY) {
                throw new ScanException("fatal");
            }
            final ScanDeviceState deviceState = this.engine.getDeviceState();
            if (deviceState != ScanDeviceState.PC_SCANNING && deviceState != ScanDeviceState.RETRY) {
                throw new ScanException("busy");
            }
            ++busyCount;
            if (busyCount >= 360) {
                throw new ScanException("network");
            }
            ByteUtils.sleep(500);
        }
        throw new ScanException("network");
    }

    private boolean isLastBlock(final int n) {
        // receiveData stops reading a page once this bit is set in the RID status.
        return (n & 0x8) == 0x8;
    }

    /**
     * Bit 0x10 of the RID status is what runScan stores as the last-page flag and stops its page loop
     * on.
     */
    private boolean isLastPage(final int n) {
        return (n & 0x10) == 0x10;
    }

    /**
     * Polls the device with RID requests and writes each data block to outputStream. When a block
     * carries the last-block bit, it returns whether the last-page bit was also set. Unlike
     * sendCommand, a busy reply in a state other than PC_SCANNING or RETRY fails as "network".
     * Each delivered block, empty or not, resets the busy counter, so the 360 limit only counts
     * consecutive busy replies.
     */
    private boolean receiveData(final OutputStream outputStream) throws ScanException {
        final byte[] request = this.engine.getRequest(ScanCommandType.RID);
        int busyCount = 0;
        // Checked once per request, so a cancel takes effect only between replies and ends with
        // "cancel".
        while (!this.stopRequested) {
            if (this.transport.sendData(request, 0, request.length) >= 0) {
                byte[] array = this.transport.readStatus();
                if (array == null) {
                    throw new ScanException("network");
                }
                int length = array.length;
                final ScanResponseCode parseResponse = this.engine.parseResponse(ScanCommandType.RID, array, array.length);
                if (parseResponse != ScanResponseCode.OK) {
                    if (parseResponse != ScanResponseCode.BUSY) {
                        if (parseResponse != ScanResponseCode.NG) {
                            throw new ScanException("fatal");
                        }
                        this.sendCommand(ScanCommandType.GETERROR);
                        throw new ScanException(this.engine.getErrorKind());
                    }
                    final ScanDeviceState deviceState = this.engine.getDeviceState();
                    if (deviceState == ScanDeviceState.PC_SCANNING || deviceState == ScanDeviceState.RETRY) {
                        ++busyCount;
                        if (busyCount >= 360) {
                            throw new ScanException("network");
                        }
                        ByteUtils.sleep(500);
                    }
                    else {
                        throw new ScanException("network");
                    }
                }
                else {
                    // Block length and status come from the engine's parse of this reply.
                    final int blockLength = (int)this.engine.getRidValue();
                    final byte ridStatus = this.engine.getRidStatus();
                    // An empty block without the last-block bit is polled again after 50 ms.
                    if (blockLength == 0) {
                        if (this.isLastBlock(ridStatus)) {
                            return this.isLastPage(ridStatus);
                        }
                        ByteUtils.sleep(50);
                        busyCount = 0;
                    }
                    else {
                        // the payload follows a 16-byte header
                        while (length < blockLength + 16) {
                            // Reads until header and payload are both buffered. For example, blockLength =
                            // 1000 needs 1016 bytes. Bytes past that are not written.
                            final byte[] status = this.transport.readStatus();
                            if (status == null) {
                                throw new ScanException("network");
                            }
                            array = this.transport.appendBytes(array, status, status.length);
                            length += status.length;
                        }
                        try {
                            outputStream.write(array, 16, blockLength);
                        }
                        catch (IOException ex) {
                            // Write failures are reported as "storage", separate from transport
                            // errors.
                            throw new ScanException("storage");
                        }
                        if (this.isLastBlock(ridStatus)) {
                            return this.isLastPage(ridStatus);
                        }
                        busyCount = 0;
                    }
                }
            }
            else {
                throw new ScanException("network");
            }
        }
        throw new ScanException("cancel");
    }

    /**
     * Runs a whole scan job and leaves each finished page's .wrk path in status; failures are
     * ScanExceptions whose message is a short kind string.
     */
    final void runScan() throws ScanException {
        // set when a network failure means STOP is not sent
        boolean networkFailed = false;
        OutputStream pageStream = null;
        try {
            // The session opens with S2H and GETSTATUS before the parameters are built.
            // buildSetParams also decides the document source recorded in status.
            this.sendCommand(ScanCommandType.S2H);
            this.sendCommand(ScanCommandType.GETSTATUS);
            final DocumentSource source = this.engine.buildSetParams();
            this.status.setSource(source);
            int n = 0;
            // At most 100 pages per job; reaching the limit throws "overcount".
            while (n < 100) {
                this.sendCommand(ScanCommandType.SETPARAMS);
                this.sendCommand(ScanCommandType.STARTSCAN);
                // Polls GETCALIBRATION every 100 ms until the engine reports the SCANNING phase.
                // There is no count limit here, only the exceptions sendCommand throws.
                while (true) {
                    this.sendCommand(ScanCommandType.GETCALIBRATION);
                    if (this.engine.getScanPhase() == ScanPhase.SCANNING) {
                        break;
                    }
                    ByteUtils.sleep(100);
                }
                this.sendCommand(ScanCommandType.GETSCANLINE);
                final String jobName = this.engine.getJobName();
                // On the first page, no name while both sides are to be read is reported as
                // "jpegadfbothonpaper".
                if (n == 0 && jobName == null && this.engine.shouldUseBothSides()) {
                    throw new ScanException("jpegadfbothonpaper");
                }
                // A continued job's name is paired with pageIndex as the page index, otherwise with
                // the loop count. Unnamed page 0 therefore gets a new timestamp name.
                final int pageIndex = this.engine.getPageIndex();
                if (jobName != null) {
                    pageStream = this.fileManager.openPage(jobName, pageIndex);
                }
                else {
                    pageStream = this.fileManager.openPage(null, n);
                }
                final boolean lastPage = this.receiveData(pageStream);
                // finishPage closes the stream and renames .tmp to .wrk. Nulling pageStream keeps
                // the finally block from deleting the kept page.
                String pagePath = this.fileManager.finishPage(pageStream, true);
                pageStream = null;
                this.status.setJobName(this.fileManager.getJobName());
                // For example, pageIndex 0 is shown as page 1.
                this.status.setPageNumber(pageIndex + 1);
                this.status.setLastPage(lastPage);
                this.status.addPage(pagePath);
                // A BOOK source ends the job after one page; otherwise the loop runs until the
                // device flags the last page.
                if (source == DocumentSource.BOOK || lastPage) {
                    return;
                }
                ++n;
            }
            throw new ScanException("overcount");
        }
        catch (IOException ex2) {
            // An IOException here comes from openPage, for example a page name that resolves
            // outside the work directory.
            throw new ScanException("storage");
        }
        catch (ScanException ex) {
            // Only a "network" failure skips STOP. Every other outcome, success included, sends
            // STOP in the finally block.
            if (ex.getMessage().equals("network")) {
                networkFailed = true;
            }
            throw ex;
        }
        finally {
            if (pageStream != null) {
                // A page still open after an exception is closed and its .tmp file deleted.
                this.fileManager.finishPage(pageStream, false);
            }
            if (!networkFailed) {
                try {
                    // STOP errors are swallowed so they cannot replace the exception already in
                    // flight.
                    this.sendCommand(ScanCommandType.STOP);
                }
                catch (ScanException ex3) {}
            }
        }
    }

    /**
     * Sends the start-job XML and returns the parser's job id only when the reply parses as 2. A
     * failed send, no reply, another parse result or any exception gives -1.
     */
    final int startJob() {
        int jobIdIfReady = -1;
        try {
            final byte[] bytes = this.commandStrings.startJobXml().getBytes();
            if (this.transport.sendData(bytes, 0, bytes.length) < 0) {
                throw new Exception();
            }
            ByteUtils.sleepShortly();
            final byte[] status = this.transport.readStatus();
            if (status == null) {
                throw new Exception();
            }
            // Replies are decoded as UTF-8 before XML parsing, as in modeShift and endJob.
            if (this.xmlParser.parse(new StringReader(new String(status, 0, status.length, "UTF-8"))) == 2) {
                jobIdIfReady = this.xmlParser.getJobIdIfReady();
            }
        }
        catch (Exception ex) {
            // any failure reports -1
        }
        return jobIdIfReady;
    }

    /**
     * True only when the mode-shift reply parses as 3 and reports ready for job jobId. Any failure
     * gives false.
     */
    final boolean modeShift(final int jobId) {
        boolean flag = false;
        try {
            final byte[] bytes = this.commandStrings.modeShiftXml(jobId).getBytes();
            if (this.transport.sendData(bytes, 0, bytes.length) < 0) {
                throw new Exception();
            }
            ByteUtils.sleepShortly();
            final byte[] status = this.transport.readStatus();
            if (status == null) {
                throw new Exception();
            }
            if (this.xmlParser.parse(new StringReader(new String(status, 0, status.length, "UTF-8"))) != 3) {
                throw new Exception();
            }
            flag = this.xmlParser.isModeShiftOk(jobId);
        }
        catch (Exception ex) {
            // any failure reports false
        }
        return flag;
    }

    /**
     * True only when the end-job reply parses as 6 and confirms job jobId. Any other reply or failure
     * gives false.
     */
    final boolean endJob(final int jobId) {
        boolean endJobConfirmed;
        try {
            final byte[] bytes = this.commandStrings.endJobXml(jobId).getBytes();
            if (this.transport.sendData(bytes, 0, bytes.length) < 0) {
                throw new Exception();
            }
            ByteUtils.sleepShortly();
            final byte[] status = this.transport.readStatus();
            if (status == null) {
                throw new Exception();
            }
            // Set before parsing so a reply with another parse result returns false through the
            // final return.
            endJobConfirmed = false;
            if (this.xmlParser.parse(new StringReader(new String(status, 0, status.length, "UTF-8"))) == 6) {
                endJobConfirmed = this.xmlParser.isEndJobConfirmed(jobId);
                return endJobConfirmed;
            }
        }
        catch (Exception ex) {
            endJobConfirmed = false;
            return endJobConfirmed;
        }
        return endJobConfirmed;
    }

    /**
     * Clears the engine params and resets stopRequested to false, so the next receiveData loop is
     * not cancelled at once.
     */
    void stopScan() {
        this.engine.setScanParams(null);
        this.stopRequested = false;
    }

    /**
     * A new ScanStatus per run keeps pages from an earlier scan out of this one; the result is
     * always true.
     */
    boolean prepareScan(final ScanParams scanParams) {
        this.engine.setScanParams(scanParams);
        this.status = new ScanStatus();
        return true;
    }

    boolean startScanThread(final ScanParams scanParams) {
        // Because of the short-circuit, prepareScan runs only when no worker is alive. A live
        // worker makes this return false with params and status untouched.
        if ((this.scanThread == null || !this.scanThread.isAlive()) && this.prepareScan(scanParams)) {
            (this.scanThread = new ScanWorkerThread(this)).start();
            return true;
        }
        return false;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running receiveData sees this at its next loop check and throws "cancel".
        this.stopRequested = true;
        super.onDestroy();
    }

    @Override
    public void onRebind(final Intent intent) {
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true makes Android call onRebind on later binds, which does nothing here.
        return true;
    }
}
