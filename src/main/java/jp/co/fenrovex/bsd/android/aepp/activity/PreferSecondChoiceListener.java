package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class PreferSecondChoiceListener implements DialogInterface.OnClickListener {

    final PreferActivity activity;

    PreferSecondChoiceListener(final PreferActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {
        // item indexes secondChoices directly. The dialog closes before the summary is refreshed.
        activity.secondChoice = activity.secondChoices.get(item);
        dialog.cancel();
        activity.updateSummary(true);
    }

}
