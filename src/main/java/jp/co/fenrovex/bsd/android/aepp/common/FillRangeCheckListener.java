/*
 * Check listener that acts only when its check box becomes checked. It enables the positive button
 * of the shared DialogHelper.currentDialog and writes defaultValue into both the minimum and
 * maximum fields. Unchecking changes nothing.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * チェック時に両入力欄へデフォルト値を設定するリスナ.
 */
class FillRangeCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final EditText minText;
    private final int defaultValue;
    private final EditText maxText;

    /**
     * コンストラクタ.
     *
     * @param minText      最小値の入力欄
     * @param defaultValue デフォルト値
     * @param maxText      最大値の入力欄
     */
    FillRangeCheckListener(EditText minText, int defaultValue, EditText maxText) {
        this.minText = minText;
        this.defaultValue = defaultValue;
        this.maxText = maxText;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCheckedChanged(CompoundButton chk, boolean isChecked) {
        // For example, a defaultValue of 10 puts "10" in both fields. DialogHelper.currentDialog
        // must be non-null here, because the button is fetched from it.
        if (isChecked) {
            DialogHelper.currentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            minText.setText(Integer.toString(this.defaultValue));
            maxText.setText(Integer.toString(this.defaultValue));
        }
    }
}
