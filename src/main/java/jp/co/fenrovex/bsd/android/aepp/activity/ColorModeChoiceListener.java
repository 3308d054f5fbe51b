/*
 * Handles a pick in the color mode list: the chosen index is stored in the scan parameters, saved
 * at once, and its label shown in settings row 2 before the dialog closes.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** Single choice item listener for color mode. */
class ColorModeChoiceListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    ColorModeChoiceListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.scanParams.setColorModeByIndex(which);
        activity.printerData.saveScanSettings(activity.getBaseContext(), activity.scanParams);

        // The label is looked up with the same index that was just stored, so the row always
        // matches the saved mode.
        activity.settingListAdapter.updateItem(2, activity.scanParams.getColorName(which));
        activity.settingListAdapter.refresh();

        dialog.cancel();
    }
}
