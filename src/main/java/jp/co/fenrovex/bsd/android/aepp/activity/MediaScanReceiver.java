package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a media scan or an unmount the view is rebuilt, which checks again that every file still
 * exists.
 */
class MediaScanReceiver extends BroadcastReceiver {
    final ViewerActivity activity;

    MediaScanReceiver(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showDetailView();
    }
}
