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
    PageCreateThread worker;
    boolean success;
    int progress;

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
        worker = null;
        success = false;
        // pagePaths and pageDone stay null until assigned; PageCreateThread needs both sized to
        // pageCount.
        pagePaths = null;
        pageDone = null;
    }
}
