package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Intent;
import android.view.View;

/**
 * Starts FileSelectActivity for a result with request code 100, the same code the other pickers
 * use.
 */
class FileSelectClickListener
  implements View.OnClickListener
{
  final SelectActivity activity;
  
  FileSelectClickListener(SelectActivity paramSelectActivity)
  {
    this.activity = paramSelectActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent(this.activity, FileSelectActivity.class);
    this.activity.startActivityForResult(localIntent, 100);
  }
}
