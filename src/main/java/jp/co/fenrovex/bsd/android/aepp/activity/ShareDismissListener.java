package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.MenuDialogs;

/**
 * A single path uses index 0 without reading the gallery; otherwise the gallery's selected
 * position is used. A null intent leaves the viewer open. Any exception, including an out-of-range
 * index, shows dialog 1.
 */
class ShareDismissListener
  implements DialogInterface.OnDismissListener
{
  final ViewerActivity activity;
  
  ShareDismissListener(ViewerActivity paramViewerActivity)
  {
    this.activity = paramViewerActivity;
  }
  
  @Override
  public void onDismiss(DialogInterface paramDialogInterface)
  {
    try
    {
      int i;
      if (this.activity.orgPaths.length == 1) {
        i = 0;
      } else {
        i = this.activity.galleryLayout.getGallery().getSelectedItemPosition();
      } 
      Intent localIntent = MenuDialogs.buildShareIntent(this.activity.orgPaths[i]);
      if (localIntent != null)
      {
        this.activity.startActivity(localIntent);
        this.activity.finish();
      }
    } catch (Exception localException2) {
      AppLog.log(localException2.toString());
      this.activity.showDialog(1);
    } 
  }
}
