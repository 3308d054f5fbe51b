/*
 * Opens FileSelectActivity from SelectActivity with request code 100. The result therefore returns
 * to SelectActivity's onActivityResult, which is the same path used by the image and scanner
 * buttons.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Intent;
import android.view.View;

class FileSelectClickListener
  implements View.OnClickListener
{
  final SelectActivity activity;
  
  FileSelectClickListener(SelectActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, FileSelectActivity.class);
    this.activity.startActivityForResult(intent, 100);
  }
}
