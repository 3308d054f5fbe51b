/*
 * When the all-pages radio button becomes checked, this re-enables the OK button of
 * DialogHelper.currentDialog and fills the range fields with 1 and pageTotal. Unchecking it does
 * nothing.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;

class AllPagesCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final EditText startField, endField;
	private final int pageTotal;
	
	AllPagesCheckListener(EditText startField, EditText endField, int pageTotal) {
		this.startField = startField;
		this.endField = endField;
		this.pageTotal = pageTotal;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// This reads currentDialog when the button is checked, not when the listener is built,
			// so createPrintPageDialog must have stored the dialog by then.
			DialogHelper.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setEnabled(true);
			startField.setText("1");
			endField.setText(Integer.toString(pageTotal));
		}
	}

}
