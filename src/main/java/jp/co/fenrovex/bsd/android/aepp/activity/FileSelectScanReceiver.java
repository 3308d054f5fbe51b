package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Media scan finished or storage unmounted: the PDF list is refreshed once the window has focus
 * (onWindowFocusChanged consumes the flag).
 */
class FileSelectScanReceiver extends BroadcastReceiver {

    final FileSelectActivity activity;

    FileSelectScanReceiver(final FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        activity.needsRefresh = true;
    }
}
