package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * Dismiss listener set on the dialog shown by ShowDialogTask so the
 * activity finishes once the dialog is dismissed.
 */
class DismissListener implements DialogInterface.OnDismissListener {

    final ShowDialogTask owner;

    DismissListener(ShowDialogTask showDialogTask) {
        owner = showDialogTask;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Finishes the activity that ShowDialogTask's loader points to.
        owner.owner.activity.finish();
    }
}
