/*
 * Worker over the shared PageSession: generatePages writes page images and progress into
 * viewer.printJob, and run records the outcome, removes the page files on failure, then signals
 * the session handler, which can then read success and the paths. cancel() may be called from
 * another thread, and the loop polls the flag.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import java.io.File;
import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;
import jp.co.fenrovex.bsd.android.aepp.common.JobTracker;
import jp.co.fenrovex.bsd.android.aepp.network.OperationType;
import jp.co.fenrovex.bsd.android.aepp.network.scan.PdfImageExtractor;

/**
 * Background thread that saves the pages of a PDF file as images
 * to the paths held by the print session.
 *
 * Pages are saved from {@code min} to {@code max} (inclusive);
 * pages outside that range get an empty path.
 * Progress is reported with message 4. When finished,
 * {@code viewer.printJob.success} is set and message 2 is sent
 * to the session handler.
 */

class PageCreateThread extends Thread {

    final ViewerActivity viewer;
    private final String pdfPath;

    private PdfImageExtractor pdfDocument = null;
    /**
     * Volatile so a cancel() from another thread is seen by the running loop without locking.
     */
    private volatile boolean cancelled = false;

    PageCreateThread(ViewerActivity activity, String pdfFilePath) {
        super();
        viewer = activity;
        pdfPath = pdfFilePath;
    }

    private boolean generatePages() {
        if (pdfDocument == null) {
            pdfDocument = new PdfImageExtractor();
        } else if (viewer.printJob.pageDone == null
                || viewer.printJob.pageDone.size() != viewer.printJob.pageCount) {
            return false;
        }

        int min = DialogHelper.getRangeStartIndex();
        int max = DialogHelper.getRangeEndIndex();

        // A negative start or end means no range was chosen, so every page is taken; e.g.
        // pageCount 5 gives 0..4.
        if (min < 0 || max < 0) {
            max = viewer.printJob.pageCount - 1;
            min = 0;
        } else if (min > max) {
            return false;
        }

        if (!pdfDocument.open(pdfPath)) return false;

        JobTracker tracker = new JobTracker();
        tracker.acquire(viewer.getBaseContext(), OperationType.UNKNOWN);
        boolean ok = true;
        int loaded = 0;

        for (int i = 0; i < viewer.printJob.pageCount; i++) {
            if (cancelled) { ok = false; break; }

            if (min <= i && i <= max) {
                // Pages already marked done are skipped and not counted in loaded.
                if (!((Boolean) viewer.printJob.pageDone.get(i)).booleanValue()) {
                    // Checking cancelled after the save makes a page that finishes after cancel()
                    // count as a failure.
                    if (!pdfDocument.saveImage(i, viewer.printJob.pagePaths[i]) || cancelled) {
                        ok = false; break;
                    }
                    loaded++;
                }
            } else {
                viewer.printJob.pagePaths[i] = "";
            }

            // progress counts pages saved in this run, not the index, and is sent for every index;
            // e.g. range 1..2 of 5 pages, none done, sends 0,1,2,2,2.
            viewer.printJob.progress = loaded;
            viewer.printJob.handler.sendEmptyMessage(4);
        }

        // Reached after a break as well, so the tracker is released and the document closed on
        // cancel or on a failed save.
        tracker.release();
        pdfDocument.close();
        return ok;
    }

    void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        viewer.printJob.success = generatePages();

        if (!viewer.printJob.success) {
            // Deletes every existing page file, including pages done earlier; an OutOfMemoryError
            // is logged and the loop goes on to the next path.
            for (int i = 0; i < viewer.printJob.pageCount; i++) {
                try {
                    File f = new File(viewer.printJob.pagePaths[i]);
                    if (f.exists()) f.delete();
                } catch (Exception ex) {
                    AppLog.log(ex.toString());
                } catch (OutOfMemoryError oom) {
                    AppLog.log(oom.toString());
                    System.gc();
                }
            }
        }

        // Sent whether or not the pages were made, after success is set.
        viewer.printJob.handler.sendEmptyMessage(2);
    }
}
