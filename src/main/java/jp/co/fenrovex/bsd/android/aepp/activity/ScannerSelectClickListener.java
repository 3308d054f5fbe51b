package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Intent;
import android.view.View;

/**
 * Starts ScannerMainActivity for a result with request code 100, the same code the other pickers
 * use.
 */
class ScannerSelectClickListener
  implements View.OnClickListener
{
  final SelectActivity activity;
  
  ScannerSelectClickListener(SelectActivity paramSelectActivity)
  {
    this.activity = paramSelectActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent(this.activity, ScannerMainActivity.class);
    this.activity.startActivityForResult(localIntent, 100);
  }
}
