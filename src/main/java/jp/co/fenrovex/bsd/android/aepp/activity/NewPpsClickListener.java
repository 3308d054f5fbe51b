/*
 * Dialog button handler in SelectActivity that passes control to another installed app, found by
 * the package name SelectActivity.COMPANION_PACKAGE.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the installed companion app (dialog 300), then dismisses the dialog.
 */
class NewPpsClickListener
  implements DialogInterface.OnClickListener
{
  final SelectActivity activity;
  
  NewPpsClickListener(SelectActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The package manager builds the launch intent from that package's launcher entry, so no
    // activity class is named here.
    Intent intent = this.activity.getPackageManager().getLaunchIntentForPackage(SelectActivity.COMPANION_PACKAGE);
    this.activity.startActivity(intent);
    dialog.dismiss();
  }
}
