package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class PreferPaperSizeListener implements DialogInterface.OnClickListener {

    final PreferActivity activity;

    PreferPaperSizeListener(final PreferActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {
        // item indexes paperSizes directly. The dialog closes before the summary is refreshed.
        activity.paperSize = activity.paperSizes.get(item);
        dialog.cancel();
        activity.updateSummary(true);
    }

}
