package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class RestartOnDismissListener implements DialogInterface.OnDismissListener {
    final PrintStartRunnable holder;

    RestartOnDismissListener(PrintStartRunnable holder) {
        this.holder = holder;
    }

    /**
     * Launches printIntent and then finishes, so the print screen replaces this one.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // restart activity.
        holder.loader.activity.startActivity(holder.loader.activity.printIntent);
        holder.loader.activity.finish();
    }
}
