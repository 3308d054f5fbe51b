package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** Single choice item listener for paper size on the glass. */
class PlatenSizeChoiceListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    PlatenSizeChoiceListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Which is the chosen item index. It is saved at once, and settings row 3 gets the matching
     * platen size label.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.scanParams.setPaperSizeByIndex(which);
        activity.printerData.saveScanSettings(activity.getBaseContext(), activity.scanParams);

        activity.settingListAdapter.updateItem(3, activity.scanParams.getSizeName(which));
        activity.settingListAdapter.refresh();

        dialog.cancel();
    }
}
