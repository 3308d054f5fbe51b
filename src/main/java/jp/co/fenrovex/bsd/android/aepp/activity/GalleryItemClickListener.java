/*
 * Turns a tap on the unzoomed current page into a toggle between the action bar and the zoom
 * controls, and ignores taps that come within one second of the last accepted one.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    private long lastClickTime;

    final GalleryController controller;

    GalleryItemClickListener(GalleryController controller) {
        this.controller = controller;
        lastClickTime = 0;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        if (controller.gallery != null) {
            PageZoomView selectedPage =
                    (PageZoomView) controller.gallery.getSelectedView();
            // Taps on a zoomed page don't switch the controls.
            if (selectedPage.getScale() == 1.0f) {
                // A lastClickTime of 0 means no tap has been accepted yet. For example, after a
                // tap accepted at t, one at t+600 ms is dropped and one at t+1000 ms toggles
                // again; only accepted taps restart the timer.
                if (lastClickTime == 0
                        || System.currentTimeMillis() - lastClickTime >= 1000) {
                    // user pushed result screen.
                    controller.resultControls.setMode(1);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        }
    }
}
