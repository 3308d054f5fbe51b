package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Media scan finished or storage unmounted while the print screen is shown: its thumbnails are
 * loaded again.
 */
class MediaReceiver extends BroadcastReceiver {

    final PrinterMainActivity activity;

    MediaReceiver(final PrinterMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        activity.reloadImages();
    }
}
