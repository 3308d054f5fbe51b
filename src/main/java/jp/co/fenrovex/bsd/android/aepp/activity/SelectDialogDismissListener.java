package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog and changes no activity state.
 */
class SelectDialogDismissListener
  implements DialogInterface.OnClickListener
{
  final SelectActivity activity;
  
  SelectDialogDismissListener(SelectActivity paramSelectActivity)
  {
    this.activity = paramSelectActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
