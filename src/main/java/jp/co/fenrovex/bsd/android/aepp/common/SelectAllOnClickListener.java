package jp.co.fenrovex.bsd.android.aepp.common;

import android.view.View;
import android.widget.EditText;

/**
 * Class that makes an input field select all of its text on focus when clicked
 */
class SelectAllOnClickListener implements View.OnClickListener {

    /**
     * Input field
     */
    private final EditText editText;

    /**
     * Constructor
     *
     * @param textEdit  Input field
     */
    SelectAllOnClickListener(EditText textEdit) {
        // Only stores the field; select-all is switched on by the first click and applies from the
        // next focus gain.
        editText = textEdit;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        // Select all text when focused
        editText.setSelectAllOnFocus(true);
    }
}
