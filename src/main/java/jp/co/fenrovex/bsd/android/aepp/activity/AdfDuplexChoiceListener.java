package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** Single choice item listener for two-sided feeder scanning. */
class AdfDuplexChoiceListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    AdfDuplexChoiceListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Which is the chosen index. It is saved at once, and settings row 5, not row 4, gets the
     * duplex label.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.scanParams.setDuplexByIndex(which);
        activity.printerData.saveScanSettings(activity.getBaseContext(), activity.scanParams);

        activity.settingListAdapter.updateItem(5, activity.scanParams.getDuplexName(which));
        activity.settingListAdapter.refresh();

        dialog.cancel();
    }
}
