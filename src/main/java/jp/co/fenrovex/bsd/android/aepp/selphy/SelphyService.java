/*
 * Android service that runs one print job at a time on a printer and records its progress in a
 * SelphyStatus. startJob accepts a job only when none is active and stores its MAC address, file
 * paths and options. runJob polls the printer through SelphyPrinter; when the printer asks to
 * start, it sends the first option as configuration and answers data requests until the printer
 * ends the job. finishJob clears the stored job, sets the final state and frees the slot. The
 * canceled flag, which onDestroy sets, stops runJob's loops.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.common.JobTracker;

public class SelphyService extends Service
{

    public SelphyService()
    {
        canceled = false;
        jobController = new SelphyPrinter();
        lock = new JobTracker();
        pendingPaths = null;
        pendingOptions = null;
        pendingMacAddress = null;
        printerInfo = null;
        status = new SelphyStatus();
    }

    final void finishJob()
    {
        // State 11 is what runJob sets before each connection-error exception, so it wins over a
        // cancel. Otherwise a cancel ends with 12 and a normal finish with 4, and setErrorState
        // also sets request, detail and sequence to -1.
        pendingMacAddress = null;
        pendingPaths = null;
        pendingOptions = null;
        if(status.getState() == 11)
        {
            status.setErrorState(11);
        } else
        if(canceled)
        {
            status.setErrorState(12);
        } else
        {
            status.setErrorState(4);
        }
        // Clearing busy last lets startJob accept the next job; until finishJob runs, every
        // startJob returns false.
        canceled = false;
        busy = false;
    }

    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    public void onCreate()
    {
        super.onCreate();
    }

    public void onDestroy()
    {
        canceled = true;
        super.onDestroy();
    }

    public void onRebind(Intent intent)
    {
    }

    /**
     * Returning true asks the system to call onRebind when a client binds again later.
     */
    public boolean onUnbind(Intent intent)
    {
        return true;
    }

    // Waits for the printer to request the start of printing, then serves its data requests until it ends the job.
    final void runJob() throws SelphyException
    {
        long lastOffset = 0L;
        while(!canceled)
        {
            // A null read means the connection is lost. State 11 is set before the throw, so
            // finishJob reports the job as a connection error.
            PrinterResponse printerresponse = jobController.readStatus();
            if(printerresponse == null)
            {
                status.setState(11);
                throw new SelphyException("connection error (2)");
            }
            // 0x10000 is the start request. An invalid packet or any other request falls through
            // to the 500 ms wait below, and the printer is polled again.
            if(printerresponse.valid && printerresponse.dataRequest == 0x10000L)
            {
                // Needs at least one option, which startJob ensures by rejecting a null or empty list.
                jobController.sendConfig((String)pendingOptions.get(0));
                long lastLength = 0L;
                long lastRetry = 0L;
                while(!canceled)
                {
                    PrinterResponse jobResponse = jobController.readStatus();
                    if(jobResponse == null)
                    {
                        status.setState(11);
                        throw new SelphyException("connection error (3)");
                    }
                    // An invalid packet leaves the status unchanged; the loop polls again after
                    // 100 ms.
                    if(!jobResponse.valid)
                    {
                        ByteUtils.sleep(100);
                        continue;
                    }
                    // The end request is the only way out of runJob without an exception.
                    if(jobResponse.dataRequest == 0x30000L)
                    {
                        jobController.sendEnd();
                        return;
                    }
                    // A cancel from the printer is acknowledged, and polling goes on until the
                    // printer sends its end request.
                    if(jobResponse.dataRequest == 0x40000L)
                    {
                        jobController.sendCancel();
                        continue;
                    }
                    // updateStatus records the state in every case. When the error blocks
                    // printing, nothing is sent and the next poll comes after 500 ms.
                    if(!updateStatus(jobResponse))
                    {
                        ByteUtils.sleep(500);
                        continue;
                    }
                    // Only the 0x20000 request causes data to be sent; any other request just
                    // waits 200 ms.
                    if(jobResponse.dataRequest != 0x20000L)
                    {
                        ByteUtils.sleep(200);
                        continue;
                    }
                    // A request with the same retry, offset and length as the last one served is a
                    // repeat and is skipped. All three start at 0, so a first request with retry
                    // 0, offset 0 and length 0 is also skipped, while a new retry value for the
                    // same range is sent again.
                    if(jobResponse.retry == lastRetry &&
                            jobResponse.offset == lastOffset &&
                            jobResponse.length == lastLength)
                    {
                        ByteUtils.sleep(200);
                        continue;
                    }
                    lastRetry = jobResponse.retry;
                    lastOffset = jobResponse.offset;
                    lastLength = jobResponse.length;
                    // A failed send ends the job as a connection error, like a failed read.
                    if(!jobController.sendBlocks(jobResponse))
                    {
                        status.setState(11);
                        throw new SelphyException("connection error (4)");
                    }
                }
                throw new SelphyException("canceled");
            }
            // The 500 ms wait is five 100 ms steps, so a cancel is noticed within about 100 ms.
            for(int i = 0; i < 5; i++)
            {
                if(canceled)
                {
                    throw new SelphyException("canceled");
                }
                ByteUtils.sleep(100);
            }
        }
        throw new SelphyException("canceled");
    }

    final boolean startJob(byte macAddress[], List paths, List options)
    {
        // options must hold at least one entry because runJob reads options.get(0). busy is
        // static, so this test covers every instance of the service in the process.
        if(macAddress != null && paths != null && options != null && !options.isEmpty() && !busy)
        {
            busy = true;
            pendingMacAddress = macAddress;
            pendingPaths = paths;
            pendingOptions = options;
            canceled = false;
            // detail starts as the number of paths; three paths, for example, give state 1 with
            // detail 3.
            status.resetWithDetail(pendingPaths.size());
            return true;
        } else
        {
            return false;
        }
    }

    // Maps the printer's error code to a status state; returns false when the error blocks printing.
    private boolean updateStatus(PrinterResponse selphyresponse)
    {
        int state;
        boolean printable;
        // Codes 0 and any code not listed keep state 3 and count as printable. 65793 and 65794
        // give state 7, 16711940 gives 8 and every other listed code gives 10, all of them not
        // printable. For example, error 65793 sets state 7 and returns false, so runJob waits 500
        // ms.
        state = 3;
        printable = false;
        switch((int)selphyresponse.error)
        {
        default:
            printable = true;
            break;

        case 0:
            printable = true;
            break;

        case 65793:
        case 65794:
            state = 7;
            break;

        case 65795:
        case 65797:
        case 65799:
        case 66049:
        case 66050:
        case 66051:
        case 66053:
        case 66306:
        case 66307:
        case 66311:
        case 130819:
        case 261893:
        case 16776964:
            state = 10;
            break;

        case 16711940:
            state = 8;
            break;

        case 16712198:
            state = 10;
            break;
        }
        status.setState(state);
        return printable;
    }

    /**
     * Static, so the one-job limit holds across service instances.
     */
    private static boolean busy = false;
    boolean canceled;
    SelphyPrinter jobController;
    JobTracker lock;
    List pendingPaths;
    private List pendingOptions;
    byte pendingMacAddress[];
    PrinterInfo printerInfo;
    SelphyStatus status;
    /**
     * Built when the field is initialised and handed to every client that binds, through onBind.
     */
    private final SelphyRemoteStub binder = new SelphyServiceBinder(this);

}
