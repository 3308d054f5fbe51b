package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** Single choice item listener for paper size. */
class PaperSizeChoiceListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    PaperSizeChoiceListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Which is the chosen item index. It is saved at once, and settings row 1 gets the matching
     * paper size label.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.scanSettings.setPaperSize(which);
        activity.settingsStore.save(activity.getBaseContext(), activity.scanSettings);

        activity.settingsAdapter.updateItem(1, activity.scanSettings.getPaperSizeName(which));
        activity.settingsAdapter.refresh();

        dialog.cancel();
    }
}
