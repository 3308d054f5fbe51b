/*
 * Handles a dialog button that opens a store details page with an ACTION_VIEW intent on a market
 * URI, then always dismisses the dialog.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketLinkClickListener
  implements DialogInterface.OnClickListener
{
  final SelectActivity activity;
  
  MarketLinkClickListener(SelectActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Uri uri = Uri.parse("market://details?id=jp.co.fenrovex.bsd.ad.pixmaprint");
    Intent intent = new Intent("android.intent.action.VIEW", uri);
    // startActivity throws ActivityNotFoundException when no installed app can handle a market:
    // URI. Catching it lets the dismiss below still run.
    try
    {
      this.activity.startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
      // No app takes the store link; the dialog is still dismissed below.
    }
    dialog.dismiss();
  }
}
