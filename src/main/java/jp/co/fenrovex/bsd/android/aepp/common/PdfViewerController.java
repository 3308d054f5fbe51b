package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.Activity;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.activity.PageAdapter;
import jp.co.fenrovex.bsd.android.aepp.network.scan.PdfImageExtractor;

/**
 * Page loader of the PDF viewer: each page's JPEG is copied out of the PDF to its page file
 * before it is decoded. The per-page done flags tell the print step which pages exist already.
 */
public class PdfViewerController extends ThumbnailLoadTask {

    /** Used only by the background thread; it has shared buffers. */
    private final PdfImageExtractor extractor = new PdfImageExtractor();

    private String pdfPath;

    /** One flag per page, true once the page file has been extracted. */
    private final ArrayList<Boolean> pages = new ArrayList<Boolean>();

    public void load(Activity activity, PageAdapter adapter, String pdfPath, String[] names) {
        this.pdfPath = pdfPath;
        pages.clear();
        for (int i = 0; i < names.length; i++) {
            pages.add(Boolean.FALSE);
        }
        startWithListener(activity, adapter, names);
    }

    public ArrayList getPages() {
        return pages;
    }

    /**
     * Stops the loader; the listener is called once it has stopped.
     */
    public void print(LoadCompletionListener listener) {
        stopWithCallback(listener);
    }

    @Override
    protected Boolean runInBackground(Void... unused) {
        if (!extractor.open(pdfPath)) {
            AppLog.log("");
            return false;
        }
        Boolean result = super.runInBackground(unused);
        extractor.close();
        return result;
    }

    @Override
    protected boolean decodeRequest(LoadRequest request) {
        if (!pages.get(request.index).booleanValue()) {
            if (!extractor.saveImage(request.index, paths.get(request.index))) {
                AppLog.log("");
                return false;
            }
            pages.set(request.index, Boolean.TRUE);
        }
        return super.decodeRequest(request);
    }
}
