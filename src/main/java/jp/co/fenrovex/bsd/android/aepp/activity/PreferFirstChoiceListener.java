package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class PreferFirstChoiceListener implements DialogInterface.OnClickListener {

    final PreferActivity activity;

    PreferFirstChoiceListener(final PreferActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {
        // item indexes firstChoices directly. The dialog closes before the summary is refreshed.
        activity.firstChoice = activity.firstChoices.get(item);
        dialog.cancel();
        activity.updateSummary(true);
    }

}
