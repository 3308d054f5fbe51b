/*
 * The button shows the stored device as not online with showStoredDevice(false), without using any
 * search result.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class SearchNoClickListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;
  
  SearchNoClickListener(SearchActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.showStoredDevice(false);
  }
}
