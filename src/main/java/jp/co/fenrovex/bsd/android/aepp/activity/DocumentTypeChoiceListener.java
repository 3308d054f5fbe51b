package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/** Single choice item listener for document type. */
class DocumentTypeChoiceListener implements DialogInterface.OnClickListener {
    private final ScannerMainActivity activity;

    DocumentTypeChoiceListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Which is the chosen item index. It is saved at once, and settings row 1 gets the matching
     * document type label.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.scanParams.setContentTypeByIndex(which);
        activity.printerData.saveScanSettings(activity.getBaseContext(), activity.scanParams);

        activity.settingListAdapter.updateItem(1, activity.scanParams.getTypeName(which));
        activity.settingListAdapter.refresh();

        dialog.cancel();
    }
}
