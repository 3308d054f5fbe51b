/*
 * Handles taps on the main settings list by row id: 0 opens printer search, 1 opens print
 * settings, and 2 opens the copies dialog. For other printer types, settings and copies need a
 * configured printer and otherwise show the printer-select-missing dialog; printer type 1 gets a
 * border choice dialog instead of the settings screen.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class PrinterMainItemClickListener implements AdapterView.OnItemClickListener {
	private final PrinterMainActivity activity;

	PrinterMainItemClickListener(PrinterMainActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		switch ((int) id) {
		case 0:
		{
			// Same search screen as ForceSearchClickListener, but with force_search off; results
			// return under request code 1.
			Intent intent = new Intent(activity, SearchActivity.class);
			intent.putExtra("force_search", false);
			intent.putExtra("type_search", 0);
			activity.startActivityForResult(intent, 1);
			break;
		}
		case 1:
			// Printer type 1 always gets the border dialog here, whether or not a printer is selected.
			if (PrinterMainActivity.printerData.getSelphyType() == 1) {
				activity.showDialog(PrinterMainActivity.DLG_ID_PRINT_BORDER);
			} else {
				if (PrinterMainActivity.printerData.isConfigured()) {
					Intent intent = new Intent(activity, PreferActivity.class);
					// Request code 2 keeps the settings result apart from the search result, which
					// uses 1.
					activity.startActivityForResult(intent, 2);
				} else {
					activity.showDialog(PrinterMainActivity.DLG_ID_PRINTER_SELECT_MISS);
				}
			}
			break;
		case 2:
			if (PrinterMainActivity.printerData.isConfigured()) {
				activity.showDialog(PrinterMainActivity.DLG_ID_COPIES);
			} else {
				activity.showDialog(PrinterMainActivity.DLG_ID_PRINTER_SELECT_MISS);
			}
			break;
		default:
			break;
		}
	}
}
