package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class RestartOnDismissListener implements DialogInterface.OnDismissListener {
    final PrintStartRunnable holder;

    RestartOnDismissListener(PrintStartRunnable holder) {
        this.holder = holder;
    }

    /**
     * Launches restartIntent and then finishes, so the restarted viewer replaces this one.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // restart activity.
        holder.owner.activity.startActivity(holder.owner.activity.restartIntent);
        holder.owner.activity.finish();
    }
}
