package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Context;
import android.view.View;

/**
 * Fires when the user taps the accept button.
 * Stores "eula.accepted" = {@code true} in the "eula"
 * SharedPreferences, then lets the activity proceed.
 */
class EulaAcceptListener implements View.OnClickListener {

    final EulaActivity activity;

    EulaAcceptListener(EulaActivity eulaActivity) {
        activity = eulaActivity;
    }

    @Override
    public void onClick(View view) {
        // commit() writes at once, so acceptance is stored before handleIncomingIntent() runs.
        activity.getSharedPreferences("eula",
            Context.MODE_PRIVATE).edit()
                .putBoolean("eula.accepted", true)
                .commit();
        activity.handleIncomingIntent();
    }
}
