/*
 * Reacts to the Gallery settling on a page: it refreshes the controller's current page, brings the
 * action bar back and updates the page label.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;
import android.widget.AdapterView;
import jp.co.fenrovex.bsd.android.aepp.R;

class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final GalleryController controller;

    GalleryItemSelectedListener(GalleryController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position,
            long id) {
        // This must run first, because the label below uses the currentPage it sets.
        controller.refreshSelectedPage();

        controller.resultControls.setMode(2);

        String pageText = null;
        // An empty pageText builds the label from the resource format with a 1-based page and the
        // total, e.g. position 2 of 5 pages passes 3 and 5. Any other text is shown unchanged on
        // every page.
        if (controller.pageText.equals("")) {
            /* Default display */
            pageText =
                    String.format(
                            controller.activity.getString(R.string.n21_1_view_page_total),
                            controller.currentPage + 1,
                            controller.pages.length);
        } else {
            pageText = controller.pageText;
        }
        controller.resultControls.setPageText(pageText);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
