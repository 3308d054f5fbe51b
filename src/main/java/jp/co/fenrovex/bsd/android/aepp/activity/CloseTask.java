package jp.co.fenrovex.bsd.android.aepp.activity;

import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;

/**
 * Dismisses the progress dialog (if still showing) and finishes
 * the activity.
 */
class CloseTask implements Runnable {

    final ImageUriLoader owner;

    CloseTask(ImageUriLoader loader) {
        owner = loader;
    }

    @Override
    public void run() {
        // Clearing the reference stops another task from dismissing the same dialog again.
        if (owner.activity.progressDialog != null) {
            DialogHelper.dismissDialog(owner.activity.progressDialog);
            owner.activity.progressDialog = null;
        }
        owner.activity.finish();
    }
}
