package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Per-document print state used by ViewerActivity: the page image paths,
 * which pages are done, the progress, and the worker thread and handler
 * that report it.
 */

class PageSession {

    final boolean fitAll;
    final ViewerActivity viewer;
    final String pdfPath;
    final int pageCount;
    String[] pagePaths;
    ArrayList pageDone;
    Handler handler;
    PageCreateThread createThread;
    boolean success;
    int progress;
    /** Print-direction error; nothing sets it yet, so PrintClickListener never shows that dialog. */
    boolean directionError;

    PageSession(ViewerActivity activity, String pdfPath, int pageCount, boolean fitAll) {
        super();
        viewer = activity;
        pageDone = null;
        this.pdfPath = pdfPath;
        this.fitAll = fitAll;
        this.pageCount = pageCount;
        // progress is -1 until the first page is reported.
        progress = -1;
        handler = null;
        createThread = null;
        success = false;
        // pagePaths and pageDone stay null until assigned; PageCreateThread needs both sized to
        // pageCount.
        pagePaths = null;
        pageDone = null;
    }
}
