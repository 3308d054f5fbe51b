/*
 * Switches an activity to a full screen with no title bar by requesting the window feature and
 * then setting the fullscreen window flag.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * フルスクリーンモード管理
 */
public class FullscreenHelper {

    /**
     * フルスクリーンに移行
     *
     * @param activity フルスクリーンにするアクテビティ
     */
    public static void enterFullscreen(Activity activity) {
        // フルスクリーン表示に移行
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before the activity sets its content view, or Android
        // throws, so callers must call this early in onCreate.
        Window win = activity.getWindow();
        if (win != null)
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
