package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class PreferBorderOffListener implements DialogInterface.OnClickListener {

    final PreferActivity activity;

    PreferBorderOffListener(final PreferActivity activity) {

        this.activity = activity;
    }

    @Override
    /** Offをチェックされた場合に、（３）の設定をOffにする
     */
    public void onClick(final DialogInterface dialog, final int item) {
        // Turn 3rd printing option to OFF
        activity.border = "OFF";
        // item is ignored; any click sets the border to "OFF" and refreshes the summary.
        dialog.cancel();
        activity.updateSummary(true);
    }

}
