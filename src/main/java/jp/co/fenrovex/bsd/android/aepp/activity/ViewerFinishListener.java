/*
 * Finishes ViewerActivity whenever its dialog is dismissed, whether by a button, a cancel or code.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class ViewerFinishListener
  implements DialogInterface.OnDismissListener
{
  final ViewerActivity activity;
  
  ViewerFinishListener(ViewerActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    this.activity.finish();
  }
}
