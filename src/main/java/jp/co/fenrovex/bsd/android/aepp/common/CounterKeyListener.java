/*
 * Lets the D-pad centre key step a number field up by one, wrapping to 1 past the value in a
 * second field. This happens only when DialogHelper accepts both fields as a valid range under the
 * limit. The listener never consumes a key.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class CounterKeyListener implements View.OnKeyListener {

	private final EditText valueEdit;
	private final EditText maxEdit;
	private final int limit;

	/**
	 * This is set on the first ACTION_DOWN and cleared on ACTION_UP, so the repeats of a held key
	 * count once. A release while the range is invalid leaves it set.
	 */
	boolean keyHandled;

	CounterKeyListener(EditText valueEdit, EditText maxEdit, int maxLimit) {
		this.valueEdit = valueEdit;
		this.maxEdit = maxEdit;
		this.limit = maxLimit;

		keyHandled = false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		int value;
		int maxValue;
		String newValue;

		String valueString = valueEdit.getText().toString();
		String maxString = maxEdit.getText().toString();

		// D-pad center increments the value, wrapping to 1 past the maximum
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				&& (DialogHelper.isValidRange(valueString, maxString, limit))) {

			if (event.getAction() == KeyEvent.ACTION_DOWN && !keyHandled) {
				keyHandled = true;
				value = Integer.valueOf(valueString);
				maxValue = Integer.valueOf(maxString);
				value++;
				if (value <= maxValue) {
					newValue = Integer.toString(value);
				} else {
					// For example, value 5 with maximum 5 becomes 6, which exceeds the maximum, so
					// the field wraps to 1.
					newValue = "1";
				}
				valueEdit.setText(newValue);
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				keyHandled = false;
			}

		}
		return false;
	}

}
