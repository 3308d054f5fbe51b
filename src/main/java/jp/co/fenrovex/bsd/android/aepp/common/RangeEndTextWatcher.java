package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches an input field and restores the last valid value when the input
 * exceeds the maximum or has leading zeros
 */
class RangeEndTextWatcher implements TextWatcher {
    /**
     * Maximum value that can be entered here
     */
    private final int maxValue;

    /**
     * Saved last valid value
     */
    int lastValid;

    /**
     * Input field
     */
    private final EditText inputField;

    /**
     * Lower limit input field
     */
    private final EditText limitField;

    /**
     * Constructor
     */
    RangeEndTextWatcher(int max, EditText inputField, EditText limitField) {
        // lastValid starts at 1, so a rejected first edit restores "1" until beforeTextChanged
        // records real text.
        this.maxValue = max;
        this.inputField = inputField;
        this.limitField = limitField;
        // Initialize last valid value
        lastValid = 1;
    }

    /**
     * @see android.text.TextWatcher#afterTextChanged(Editable)
     */
    public void afterTextChanged(Editable s) {
        String current = s.toString();

        // If input field is not empty
        if (!current.equals("")) {
            // Input value exceeds max value or has a leading zero
            if ((Integer.valueOf(current) > maxValue)
                    || (!"0".equals(current) && current.startsWith("0"))) {
                // A lastValid of -1 means the field was empty before this edit, so the rejected
                // text is cleared instead of restored.
                if (lastValid < 0)
                    current = "";
                else
                    current = Integer.toString(lastValid);
                // setText fires this watcher again with the restored text.
                inputField.setText(current);
            }
        }

        // The OK button follows the range check on the text now in the field, not on the rejected
        // input.
        DialogHelper.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setEnabled(
                        DialogHelper.isValidRange(limitField.getText()
                                .toString(), current, maxValue));
    }

    /**
     * @see android.text.TextWatcher#beforeTextChanged(CharSequence, int, int, int)
     */
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Runs before every edit and records the value to restore; -1 marks an empty field.
        if (s.toString().equals(""))
            lastValid = -1;
        else
            lastValid = Integer.valueOf(s.toString());
    }

    /**
     * @see android.text.TextWatcher#onTextChanged(CharSequence, int, int, int)
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
