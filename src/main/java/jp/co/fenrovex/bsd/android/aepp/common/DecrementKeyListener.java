package jp.co.fenrovex.bsd.android.aepp.common;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Decrements the value field with the center key, wrapping around to the
 * maximum value when it falls below the lower limit
 */
class DecrementKeyListener implements View.OnKeyListener {
    /**
     * Lower limit input field
     */
    private final EditText minField;

    /**
     * Value input field
     */
    private final EditText valueField;

    /**
     * Maximum value, also used when the value wraps below the lower limit
     */
    private final int maxValue;

    /**
     * Center key press flag
     */
    boolean keyHandled;

    /**
     * Constructor
     *
     * @param minField   Lower limit input field
     * @param valueField Value input field
     * @param maxValue   Maximum value
     */
    DecrementKeyListener(EditText minField, EditText valueField, int maxValue) {
        this.minField = minField;
        this.valueField = valueField;
        this.maxValue = maxValue;
        keyHandled = false;
    }

    /**
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
     *      android.view.KeyEvent)
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        String min = minField.getText().toString();
        String value = valueField.getText().toString();

        // Only the center key is handled; other keys get false and keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            // Center key is not pressed
            return false;
        }

        // Check value is in a valid range
        if (!DialogHelper.isValidRange(min, value, maxValue))
            return false;

        // keyHandled makes a held key, which repeats ACTION_DOWN, decrement only once until
        // ACTION_UP.
        if (event.getAction() == KeyEvent.ACTION_DOWN && !keyHandled) {
            // Center key pressed: decrement, wrapping to the maximum
            keyHandled = true;
            int newValue = Integer.valueOf(value) - 1;
            // With min 1 and value 1, the new value 0 is below min, so the field wraps to the
            // maximum.
            if (newValue >= Integer.valueOf(min))
                valueField.setText(Integer.toString(newValue));
            else
                valueField.setText(Integer.toString(maxValue));
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // Center key released
            keyHandled = false;
        }
        // The event is never consumed, so the view's own handling still runs.
        return false;
    }
}
