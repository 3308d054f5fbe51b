/*
 * Fades the activity's promotion area out in timed steps driven by messages. Message 1 applies the
 * current alpha and schedules the next step 83 ms later, message 2 hides the area, and any other
 * message gets the default handling. Both the steps and the final hide are posted through the
 * activity's updateHandler, and the alpha value lives on the activity.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.reflect.Method;

class AlphaFadeHandler extends Handler {

    final ImageSelectActivity activity;

    AlphaFadeHandler(ImageSelectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (msg.what == 1) {
            if (activity.promotionAlpha < 0) {
                activity.updateHandler.sendEmptyMessageDelayed(2, 83L);
            } else {
                // setAlpha is called reflectively; on failure the view is hidden at once
                try {
                    Class<?>[] params = { float.class };
                    Method method = activity.promotionArea.getClass().getMethod(
                            "setAlpha", params);
                    method.invoke(activity.promotionArea, activity.promotionAlpha);
                    activity.updateHandler.sendEmptyMessageDelayed(1, 83L);
                    // Alpha drops by one sixth after each step is applied. From 1.0 it nears zero
                    // after six subtractions, and the hide is scheduled once it falls below zero.
                    activity.promotionAlpha -= 0.16666666666666666;
                } catch (Exception ex) {
                    activity.updateHandler.sendEmptyMessage(2);
                }
            }
        } else if (msg.what == 2) {
            activity.promotionArea.setVisibility(View.GONE);
        } else {
            super.dispatchMessage(msg);
        }
    }
}
