package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** Single choice item listener for color mode. */
class ColorModeChoiceListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    ColorModeChoiceListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Which is the chosen item index. It is saved at once, and settings row 2 gets the matching
     * color mode label.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.scanSettings.setColorMode(which);
        activity.settingsStore.save(activity.getBaseContext(), activity.scanSettings);

        activity.settingsAdapter.updateItem(2, activity.scanSettings.getColorModeName(which));
        activity.settingsAdapter.refresh();

        dialog.cancel();
    }
}
