package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;
import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;

/**
 * Listener class that starts the file deletion service.
 *
 */
class DismissStartServiceListener implements DialogInterface.OnDismissListener {

    /* ViewerActivity instance */
    final ViewerActivity activity;

    /**
     * Constructor.
     *
     * @param activity
     *            instance of ViewerActivity
     */
    DismissStartServiceListener(ViewerActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.
     * content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Deletion starts only when the dialog helper's flag is set; otherwise dismissing the
        // dialog leaves the files alone.
        if (DialogHelper.isMessageConfirmed()) {
            // start the service only when the flag is set.
            Intent intent =
                StoragePaths.createDeleteFilesIntent(
                        activity, activity.orgPaths, true);
            // The intent reads activity.orgPaths at dismiss time, so those paths must be set
            // before the dialog closes.
            activity.startService(intent);
        }
    }
}
