package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** Single choice item listener for duplex mode. */
class DuplexChoiceListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    DuplexChoiceListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Which is the chosen item index. It is saved at once, and settings row 4 gets the matching
     * duplex label.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.scanSettings.setDuplex(which);
        activity.settingsStore.save(activity.getBaseContext(), activity.scanSettings);

        activity.settingsAdapter.updateItem(4, activity.scanSettings.getDuplexName(which));
        activity.settingsAdapter.refresh();

        dialog.cancel();
    }
}
