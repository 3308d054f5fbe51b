/*
 * Click listener that finishes the Activity given at construction only when finishOnClick is true.
 * With false, onClick has no effect.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 条件付きでActivityを終了するクリック時のリスナ.
 */
class ConditionalFinishClickListener implements DialogInterface.OnClickListener {

    private final boolean finishOnClick;
    private final Activity activity;

    /**
     * コンストラクタ
     * 
     * @param finishOnClick true:クリックでActivity終端
     * @param activity Activity
     */
    ConditionalFinishClickListener(boolean finishOnClick, Activity activity) {
        this.finishOnClick = finishOnClick;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // finishOnClick is fixed at construction, so a given instance always behaves the same way
        // on every click.
        if (this.finishOnClick) {
            this.activity.finish();
        }
    }
}
