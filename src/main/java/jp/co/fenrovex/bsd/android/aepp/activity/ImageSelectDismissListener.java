/*
 * When a dialog is dismissed, shows the activity's progress indicator if MenuDialogs reports a
 * pending operation.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.android.aepp.common.MenuDialogs;

class ImageSelectDismissListener implements DialogInterface.OnDismissListener {

    final ImageSelectActivity activity;

    ImageSelectDismissListener(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (MenuDialogs.isPending()) {
            activity.showProgress();
        }
    }

}
