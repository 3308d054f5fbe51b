package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** Single choice item listener for paper size in the feeder. */
class AdfSizeChoiceListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    AdfSizeChoiceListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Which is the chosen item index. It is saved at once, and settings row 4 gets the matching
     * ADF size label.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.scanParams.setAdfPaperByIndex(which);
        activity.printerData.saveScanSettings(activity.getBaseContext(), activity.scanParams);

        activity.settingListAdapter.updateItem(4, activity.scanParams.getAdfSizeName(which));
        activity.settingListAdapter.refresh();

        dialog.cancel();
    }
}
