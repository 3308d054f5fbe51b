package jp.co.fenrovex.bsd.android.aepp.common;

import android.view.View;

/**
 * Click on the version text of the About dialog. The code asks nothing of it, so it does nothing.
 */
class VersionClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
    }
}
