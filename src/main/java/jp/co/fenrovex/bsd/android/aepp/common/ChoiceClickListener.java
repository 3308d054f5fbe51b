/*
 * Stores an in-range list choice in MenuDialogs.viewMode and sets MenuDialogs.pending only when
 * that choice differs from the current mode. The dialog is cancelled either way.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {
	ChoiceClickListener(String[] items) {
		this.items = items;
	}

	private final String[] items;

	@Override
	public void onClick(DialogInterface currentDialog, int which) {
		if ((which >= 0) && (which < items.length)) {
			MenuDialogs.pending = false;
			if (MenuDialogs.viewMode != which) {
				MenuDialogs.pending = true;
				MenuDialogs.viewMode = which;
			}
		}
		currentDialog.cancel();
	}
}
