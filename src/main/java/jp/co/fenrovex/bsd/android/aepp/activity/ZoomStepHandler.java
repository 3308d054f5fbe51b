package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Stepwise zoom-out animation.  Divides the total zoom delta
 * into 6 equal steps, then applies one more step, which zoomOut
 * clamps at zoom level 1.0.
 *
 * Message 1  — applies one step
 * Message 2  — final step
 */
class ZoomStepHandler extends Handler {

    private float zoomStep;
    private int step = 0;
    final PageZoomView view;

    ZoomStepHandler(PageZoomView pageZoomView) {
        super();
        view = pageZoomView;
        // One step is a sixth of the distance to 1x, e.g. scale 4 gives delta 3 and a step of 0.5.
        zoomStep = pageZoomView.zoomDelta / 6.0F;
    }

    @Override
    public void dispatchMessage(Message message) {
        if (!view.zooming) {
            return;
        }

        if (message.what == 1) {
            // A seventh step follows via message 2; any overshoot is clipped to 1 by zoomOut.
            if (step >= 6) {
                // Steps are spaced 13 ms apart.
                view.animHandler.sendEmptyMessageDelayed(2, 13L);
            } else {
                view.zoomOut(zoomStep);
                view.animHandler.sendEmptyMessageDelayed(1, 13L);
                step++;
            }
        } else if (message.what == 2) {
            view.zoomOut(zoomStep);
            view.zooming = false;
        } else {
            super.dispatchMessage(message);
        }
    }
}
