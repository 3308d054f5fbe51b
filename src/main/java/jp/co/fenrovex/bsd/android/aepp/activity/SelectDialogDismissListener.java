/*
 * Dismisses its dialog on a button click. The stored SelectActivity reference plays no part in the
 * click.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class SelectDialogDismissListener
  implements DialogInterface.OnClickListener
{
  final SelectActivity activity;
  
  SelectDialogDismissListener(SelectActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
