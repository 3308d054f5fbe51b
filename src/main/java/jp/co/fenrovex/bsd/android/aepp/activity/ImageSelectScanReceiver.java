package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Media scan finished or storage unmounted: the image grid is refreshed once the window has
 * focus (onWindowFocusChanged consumes the flag).
 */
class ImageSelectScanReceiver extends BroadcastReceiver {

    final ImageSelectActivity activity;

    ImageSelectScanReceiver(final ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        activity.needsRefresh = true;
    }
}
