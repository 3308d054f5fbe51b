/*
 * Check listener that switches the minimum and maximum fields on or off along with the check box.
 * When checked, it enables both fields, makes them focusable and sets the enabled state of
 * DialogHelper.currentDialog's positive button from DialogHelper.isValidRange, using the current
 * text and limit. It then scrolls the given ScrollView to its bottom. When unchecked, it disables
 * both fields and leaves the button as it was.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * チェック状態に応じて入力欄の有効・無効を切り替えるリスナ.
 */
class ToggleEditFieldsCheckListener implements
		CompoundButton.OnCheckedChangeListener {

	private final EditText minText;
	private final EditText maxText;
	private final int limit;
	private final ScrollView scrollView;

	/**
	 * コンストラクタ.
	 * 
	 * @param minText
	 *            最小値の入力欄
	 * @param maxText
	 *            最大値の入力欄
	 * @param limit
	 *            最大値
	 * @param scrollView
	 *            スクロールビュー
	 */
	ToggleEditFieldsCheckListener(EditText minText, EditText maxText, int limit,
			ScrollView scrollView) {
		this.minText = minText;
		this.maxText = maxText;
		this.limit = limit;
		this.scrollView = scrollView;
	}

	@Override
	public void onCheckedChanged(CompoundButton chk, boolean isChecked) {
		if (isChecked) {
			minText.setEnabled(true);
			minText.setFocusable(true);
			minText.setFocusableInTouchMode(true);
			maxText.setEnabled(true);
			maxText.setFocusable(true);
			maxText.setFocusableInTouchMode(true);
			DialogHelper.currentDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setEnabled(
							DialogHelper.isValidRange(minText.getText()
									.toString(), maxText.getText().toString(),
									limit));
			scrollView.fullScroll(View.FOCUS_DOWN);
		} else {
			minText.setEnabled(false);
			minText.setFocusable(false);
			minText.setFocusableInTouchMode(false);
			maxText.setEnabled(false);
			maxText.setFocusable(false);
			maxText.setFocusableInTouchMode(false);
		}
	}
}
