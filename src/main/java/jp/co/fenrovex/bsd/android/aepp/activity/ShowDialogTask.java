package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.AlertDialog;
import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;

/**
 * Dismisses the progress dialog (if still showing) and shows a titled
 * dialog with a DismissListener that finishes the activity once it
 * is dismissed.
 */
class ShowDialogTask implements Runnable {

    private final String message;
    private final String title;
    final ImageUriLoader owner;

    ShowDialogTask(ImageUriLoader loader, String title, String message) {
        owner = loader;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        if (owner.activity.progressDialog != null) {
            DialogHelper.dismissDialog(owner.activity.progressDialog);
            owner.activity.progressDialog = null;
        }
        AlertDialog dialog = DialogHelper.createTitledDialog(owner.activity, title, message);
        // The activity finishes however the dialog is dismissed.
        dialog.setOnDismissListener(new DismissListener(this));
        dialog.show();
    }
}
