package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** Single choice item listener for resolution. */
class ResolutionChoiceListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    ResolutionChoiceListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Which is the chosen index. It is saved at once, and settings row 5, not row 4, gets the
     * resolution label.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.scanSettings.setResolution(which);
        activity.settingsStore.save(activity.getBaseContext(), activity.scanSettings);

        activity.settingsAdapter.updateItem(5, activity.scanSettings.getResolutionName(which));
        activity.settingsAdapter.refresh();

        dialog.cancel();
    }
}
