package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;
import android.widget.CheckBox;

/**
 * Stores the checkbox state on the selected result, so activity.printerData must be set first.
 */
class CheckBoxClickListener
  implements View.OnClickListener
{
  final SearchActivity activity;
  private final CheckBox checkBox;
  
  CheckBoxClickListener(SearchActivity activity, CheckBox checkBox)
  {
    this.activity = activity;
    this.checkBox = checkBox;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.printerData.saveCheckBoth(this.activity.getBaseContext(), this.checkBox.isChecked());
  }
}
