package jp.co.fenrovex.bsd.android.aepp.activity;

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
    this.activity.startActivity(localIntent);
    paramDialogInterface.dismiss();
  }
}
