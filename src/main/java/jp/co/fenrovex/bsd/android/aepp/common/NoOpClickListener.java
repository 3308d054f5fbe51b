package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

/**
 * 何もしないクリック時のリスナ.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
