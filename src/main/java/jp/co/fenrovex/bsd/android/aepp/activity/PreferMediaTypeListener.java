package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class PreferMediaTypeListener implements DialogInterface.OnClickListener {

    final PreferActivity activity;

    PreferMediaTypeListener(final PreferActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {
        // item indexes mediaTypes directly. The dialog closes before the summary is refreshed.
        activity.mediaType = activity.mediaTypes.get(item);
        dialog.cancel();
        activity.updateSummary(true);
    }

}
