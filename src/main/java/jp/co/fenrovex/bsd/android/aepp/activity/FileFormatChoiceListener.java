package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** Single choice item listener for file format. */
class FileFormatChoiceListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    FileFormatChoiceListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Which is the chosen item index. It is saved at once, and settings row 3 gets the matching
     * file format label.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.scanSettings.setFileFormat(which);
        activity.settingsStore.save(activity.getBaseContext(), activity.scanSettings);

        activity.settingsAdapter.updateItem(3, activity.scanSettings.getFileFormatName(which));
        activity.settingsAdapter.refresh();

        dialog.cancel();
    }
}
