package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;

/** Event listener of the menu list in scan screen. */
class ScanMenuItemClickListener implements AdapterView.OnItemClickListener {
    private final ScannerMainActivity activity;
    ScanMenuItemClickListener(ScannerMainActivity activity) {
        this.activity = activity;
    }

    /**
     * This switches on the row id, not the position. Row 0 always selects a scanner. In mode 0 the
     * setting rows 1 to 5 all open dialog 7. In other modes they open dialogs 1 to 5.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (activity.printerData.getDuplexType() == 0) {
            switch ((int) id) {
            case 0:
                activity.selectScanner(false);
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                activity.showDialog(7);
                break;

            default:
                // Unknown ids are only logged.
                AppLog.log("");
                break;
            }
        } else {
            switch ((int) id) {
            case 0:
                activity.selectScanner(false);
                break;

            case 1:
                activity.showDialog(1);
                break;

            case 2:
                activity.showDialog(2);
                break;

            case 3:
                activity.showDialog(3);
                break;

            case 4:
                activity.showDialog(4);
                break;

            case 5:
                activity.showDialog(5);
                break;

            default:
                AppLog.log("");
                break;
            }
        }
    }
}
