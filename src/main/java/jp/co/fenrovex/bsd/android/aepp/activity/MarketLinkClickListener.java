package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the market: URI with a VIEW intent, then dismisses the dialog whatever the launch did.
 */
class MarketLinkClickListener
  implements DialogInterface.OnClickListener
{
  final SelectActivity activity;
  
  MarketLinkClickListener(SelectActivity paramSelectActivity)
  {
    this.activity = paramSelectActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Uri localUri = Uri.parse("market://details?id=jp.co.fenrovex.bsd.ad.pixmaprint");
    Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
    try
    {
      this.activity.startActivity(localIntent);
    }
    catch (ActivityNotFoundException e)
    {
      // No app takes the store link; the dialog is still dismissed below.
    }
    paramDialogInterface.dismiss();
  }
}
