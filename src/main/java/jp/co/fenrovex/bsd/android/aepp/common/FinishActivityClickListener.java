/*
 * Click listener that finishes the Activity given at construction, whichever dialog or button sent
 * the click. It does not dismiss or cancel the dialog itself.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 画面終了クリック時のリスナ.
 */
class FinishActivityClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    /**
     * コンストラクタ.
     *
     * @param activity 終了するアクティビティ
     */
    FinishActivityClickListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
