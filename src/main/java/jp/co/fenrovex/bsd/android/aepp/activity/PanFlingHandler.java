/*
 * Plays the snap-back fling that PageZoomView.startFling begins, sharing viewRect, scrollOffset
 * and the flinging flag with the view: twelve frames each shift viewRect by the per-frame step,
 * then one last message adds the remainder so the total equals the full offset.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

/**
 * Stepwise fling animation for panning a PageZoomView's content.
 * Same multi-frame technique as {@link ZoomStepHandler}.
 *
 * Message 1  — applies one frame of offset
 * Message 2  — applies the remaining pixels and lands
 */
class PanFlingHandler extends Handler {

    final PageZoomView view;
    /**
     * Starts at 0 for each fling, as startFling makes a new handler each time.
     */
    private int frame = 0;

    PanFlingHandler(PageZoomView pageZoomView) {
        super();
        view = pageZoomView;
    }

    @Override
    public void dispatchMessage(Message message) {
        // stopAnimations clears flinging, so messages already queued do nothing.
        if (!view.flinging || view.viewRect == null || view.scrollOffset == null) {
            return;
        }

        if (message.what == 1) {
            if (frame >= 12) {
                view.animHandler.sendEmptyMessageDelayed(2, 1L);
                return;
            }

            // E.g. offsetX -50 gives stepX -4 and remainderX -2: twelve frames move -48, and the
            // last message moves -2.
            view.viewRect = new Rect(
                view.viewRect.left + view.scrollOffset.stepX,
                view.viewRect.top + view.scrollOffset.stepY,
                view.viewRect.right + view.scrollOffset.stepX,
                view.viewRect.bottom + view.scrollOffset.stepY
            );

            view.updateVisibleRects();
            view.drawPage();
            view.animHandler.sendEmptyMessageDelayed(1, 1L);
            frame++;
        } else if (message.what == 2) {
            view.viewRect = new Rect(
                view.viewRect.left + view.scrollOffset.remainderX,
                view.viewRect.top + view.scrollOffset.remainderY,
                view.viewRect.right + view.scrollOffset.remainderX,
                view.viewRect.bottom + view.scrollOffset.remainderY
            );

            view.updateVisibleRects();
            view.drawPage();
            // Clearing the flag lets isAnimating report false so a new fling or zoom can start.
            view.flinging = false;
        } else {
            super.dispatchMessage(message);
        }
    }
}
