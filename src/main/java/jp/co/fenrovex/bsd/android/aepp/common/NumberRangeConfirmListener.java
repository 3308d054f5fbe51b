package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 範囲入力 OKクリック時のリスナ.
 */
class NumberRangeConfirmListener implements DialogInterface.OnClickListener {

    private final int defaultValue;

    private final EditText minField;
    private final EditText maxField;

    /**
     * コンストラクタ.
     *
     * @param defaultValue デフォルト値
     * @param minField     最小値
     * @param maxField     最大値
     */
    NumberRangeConfirmListener(int defaultValue, EditText minField,
            EditText maxField) {
        this.defaultValue = defaultValue;

        this.minField = minField;
        this.maxField = maxField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Defaults are written first, so an empty field confirms the range 1 to defaultValue. For
        // example, a default of 10 gives range start 1 and range end 10.
        DialogHelper.rangeStart = 1;
        DialogHelper.rangeEnd = this.defaultValue;

        String min = minField.getText().toString();
        String max = maxField.getText().toString();

        // Both fields must hold text. A single filled field is ignored and the defaults stay.
        if (!min.equals("") && !max.equals("")) {
            DialogHelper.rangeStart = Integer.valueOf(min);
            DialogHelper.rangeEnd = Integer.valueOf(max);
        }
        dialog.dismiss();
    }
}
