package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class PreferBorderListener implements DialogInterface.OnClickListener {

    final PreferActivity activity;

    PreferBorderListener(final PreferActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {
        // item indexes borders directly. The dialog closes before the summary is refreshed.
        activity.border = activity.borders.get(item);
        dialog.cancel();
        activity.updateSummary(true);
    }

}
