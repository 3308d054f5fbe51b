/*
 * Runs after the shared items have been loaded. It closes the progress dialog and builds a
 * SEND_MULTIPLE intent to PrinterMainActivity. If every item loaded, it starts that intent and
 * finishes the activity; otherwise it shows a format error dialog and leaves the next step to
 * RestartOnDismissListener.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.AlertDialog;
import android.content.Intent;

import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;

/**
 * Opens the print activity with loadedUris as a multiple-send stream.
 */
class PrintStartRunnable
  implements Runnable
{
  final ImageUriLoader loader;
  
  PrintStartRunnable(ImageUriLoader loader)
  {
    this.loader = loader;
  }
  
  @Override
  public void run()
  {
    if (this.loader.activity.progressDialog != null)
    {
      DialogHelper.dismissDialog(this.loader.activity.progressDialog);
      // Nulled after dismissing, so a later run does not dismiss the same dialog again.
      this.loader.activity.progressDialog = null;
    }
    this.loader.activity.printIntent = new Intent(this.loader.activity, PrinterMainActivity.class);
    this.loader.activity.printIntent.setAction("android.intent.action.SEND_MULTIPLE");
    this.loader.activity.printIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", this.loader.activity.loadedUris);
    // Each shared item that failed to load makes the two lists differ in length. For example, 5
    // shared and 3 loaded gives a dialog built with 5 and 2.
    if (this.loader.activity.loadedUris.size() != this.loader.activity.sharedUris.size())
    {
      AlertDialog dialog = DialogHelper.createFormatErrorDialog(this.loader.activity, this.loader.activity.sharedUris.size(), this.loader.activity.sharedUris.size() - this.loader.activity.loadedUris.size());
      dialog.setOnDismissListener(new RestartOnDismissListener(this));
      dialog.show();
    }
    else
    {
      this.loader.activity.startActivity(this.loader.activity.printIntent);
      this.loader.activity.finish();
      return;
    } 
  }
}
