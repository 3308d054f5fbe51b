package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class PreferThirdChoiceListener implements DialogInterface.OnClickListener {

    final PreferActivity activity;

    PreferThirdChoiceListener(final PreferActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {
        // item indexes thirdChoices directly. The dialog closes before the summary is refreshed.
        activity.thirdChoice = activity.thirdChoices.get(item);
        dialog.cancel();
        activity.updateSummary(true);
    }

}
