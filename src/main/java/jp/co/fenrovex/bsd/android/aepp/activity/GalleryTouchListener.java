/*
 * Forwards raw Gallery touches, with the current page and the page count, to whichever touch
 * handler GalleryController.init created.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.MotionEvent;
import android.view.View;

class GalleryTouchListener implements View.OnTouchListener {

    final GalleryController controller;

    GalleryTouchListener(GalleryController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The pinch handler is preferred when it exists. A true return consumes the event before
        // the Gallery handles it.
        return controller.multiTouchHandler != null
                ? controller.multiTouchHandler.onTouch(controller.gallery, event,
                        controller.currentPage, controller.pages.length)
                : controller.singleTouchHandler.onTouch(controller.gallery, event,
                        controller.currentPage, controller.pages.length);
    }
}
