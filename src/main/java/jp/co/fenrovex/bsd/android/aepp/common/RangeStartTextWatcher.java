/*
 * Guards a number field as it is edited. beforeTextChanged remembers the old value.
 * afterTextChanged restores it when the new text is above the maximum or has a leading zero, then
 * enables the current dialog's positive button only if DialogHelper accepts the value together
 * with the second field.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class RangeStartTextWatcher implements TextWatcher {

	private final int maxValue;
	private final EditText valueEdit;
	private final EditText limitEdit;

	/**
	 * -1 stands for an empty field, so a rejected edit of an empty field restores it empty.
	 */
	int previousValue;

	RangeStartTextWatcher(int max, EditText valueEdit, EditText limitEdit) {
		this.maxValue = max;
		this.valueEdit = valueEdit;
		this.limitEdit = limitEdit;

		previousValue = 1;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String value = s.toString();

		// Restore the previous value when the input is out of range or has a leading zero
		if (!value.equals("")) {
			// For example, with max 10 and old value 5, typing 57 or 05 restores 5, while 0 alone
			// is allowed. setText re-enters this watcher with the restored, valid text.
			if ((Integer.valueOf(value) > maxValue)
					|| (!"0".equals(value) && value.startsWith("0"))) {

				if (previousValue < 0) {
					value = "";
				} else {
					value = Integer.toString(previousValue);
				}

				valueEdit.setText(value);
			}
		}

		DialogHelper.currentDialog.getButton(AlertDialog.BUTTON_POSITIVE)
				.setEnabled(
						DialogHelper.isValidRange(value, limitEdit.getText()
								.toString(), maxValue));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (s.toString().equals("")) {
			previousValue = -1;
		} else {
			previousValue = Integer.valueOf(s.toString());
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
