/*
 * Holds the page-browsing state of the result screen and wires a Gallery to it. init stores the
 * page list and label text, attaches a PageAdapter and the selection, click and touch listeners,
 * picks one touch handler by platform level, and builds ResultControls in mode 2. The listeners
 * attached here read currentPage, pages, gallery and resultControls back from this object.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ProgressBar;
import jp.co.fenrovex.bsd.android.aepp.R;
import jp.co.fenrovex.bsd.android.aepp.common.GalleryTouchHandler;
import jp.co.fenrovex.bsd.android.aepp.common.PinchZoomHandler;

public class GalleryController {
    /** ViewerActivity instance */
    final ViewerActivity activity;

    /** list of pages. */
    String[] pages;

    /** page text to display; the page number is shown when empty. */
    String pageText;

    /** current displayed page number. */
    int currentPage;

    /** GalleryView instance */
    public Gallery gallery;

    /** adapter class for GalleryView */
    private PageAdapter adapter;

    /** progress bar to notify page loading */
    ProgressBar progressBar;

    /** controls related to result */
    ResultControls resultControls;

    GalleryTouchHandler singleTouchHandler;

    /**
     * After a full init exactly one of this and singleTouchHandler is non-null, which
     * GalleryTouchListener relies on.
     */
    PinchZoomHandler multiTouchHandler;

    public GalleryController(ViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Updates current displayed page number.
     */
    final void refreshSelectedPage() {
        // Falls back to page 0 when no gallery exists; otherwise it takes the Gallery's selected
        // position.
        currentPage = 0;

        if (gallery != null) {
            currentPage = gallery.getSelectedItemPosition();
        }
        PageZoomView selectedPage = (PageZoomView) gallery.getSelectedView();
        selectedPage.reload();
    }

    public Gallery getGallery() {
        return gallery;
    }

    public void init(View view, String[] pages, String pageText,
            boolean showPrintButton) {
        // Any null argument returns before anything is assigned, so every field keeps its previous
        // value; before a first full init getPrintButton then returns null.
        if ((pages == null) || (pageText == null) || (view == null)) {
            return;
        }

        /* Output the result screen */
        // ギャラリー（ページ切り替えできる画面）
        currentPage = 0;
        this.pages = pages;
        this.pageText = pageText;
        gallery = (Gallery) view.findViewById(R.id.scan_result);
        adapter = new PageAdapter(this);
        gallery.setAdapter(adapter);
        gallery.setAnimationDuration(500);

        progressBar = (ProgressBar) view.findViewById(R.id.page_onload);
        gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
        gallery.setOnItemClickListener(new GalleryItemClickListener(this));

        multiTouchHandler = null;
        singleTouchHandler = null;
        // API level 5 is where multi-pointer MotionEvent methods first appear, so older devices
        // get the single-touch handler.
        if (Build.VERSION.SDK_INT >= 5) {
            multiTouchHandler = new PinchZoomHandler();
        } else {
            singleTouchHandler = new GalleryTouchHandler();
        }
        gallery.setOnTouchListener(new GalleryTouchListener(this));

        /* set result related buttons */
        resultControls = new ResultControls(this, view, showPrintButton);
        // Mode 2 makes the action bar visible and hides the zoom controls.
        resultControls.setMode(2);
    }

    public Button getPrintButton() {
        // Null until init has created the result controls.
        return resultControls == null ? null : resultControls.getPrintButton();
    }

    public PageAdapter getAdapter() {
        return adapter;
    }
}
