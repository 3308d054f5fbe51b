/*
 * When the dialog is dismissed, it builds a share intent for the original path of the image shown
 * in ViewerActivity, starts it and finishes the viewer. Any exception is logged and dialog 1 is
 * shown instead.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.MenuDialogs;

class ShareDismissListener
  implements DialogInterface.OnDismissListener
{
  final ViewerActivity activity;
  
  ShareDismissListener(ViewerActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    try
    {
      int index;
      // With a single path, index 0 is used without asking the gallery for its selection.
      if (this.activity.orgPaths.length == 1) {
        index = 0;
      } else {
        index = this.activity.galleryLayout.getGallery().getSelectedItemPosition();
      } 
      Intent shareIntent = MenuDialogs.buildShareIntent(this.activity.orgPaths[index]);
      // A null intent starts nothing, and the viewer stays open.
      if (shareIntent != null)
      {
        this.activity.startActivity(shareIntent);
        this.activity.finish();
      }
    } catch (Exception e) {
      AppLog.log(e.toString());
      this.activity.showDialog(1);
    } 
  }
}
