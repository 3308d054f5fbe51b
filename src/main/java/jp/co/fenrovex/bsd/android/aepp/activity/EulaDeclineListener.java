package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;

/**
 * Fires when the user taps a cancel/decline button.
 * Simply finishes the activity without recording acceptance.
 */
class EulaDeclineListener implements
        View.OnClickListener {

    final EulaActivity activity;

    EulaDeclineListener(EulaActivity eulaActivity) {
        activity = eulaActivity;
    }

    @Override
    public void onClick(View view) {
        // Nothing is written, so the stored acceptance is left as it was.
        activity.finish();
    }
}
