package jp.co.fenrovex.bsd.android.aepp.common;

import android.view.View;
import android.widget.EditText;

/**
 * 入力フィールドすべて選択時のリスナ.
 */
class SelectAllOnClickListener2 implements View.OnClickListener {

	private final EditText text;

	/**
	 * コンストラクタ.
	 * 
	 * @param text
	 *            EditText
	 */
	SelectAllOnClickListener2(EditText text) {
		this.text = text;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		// Only sets the flag. Nothing is selected until the field next gains focus.
		this.text.setSelectAllOnFocus(true);
	}
}
