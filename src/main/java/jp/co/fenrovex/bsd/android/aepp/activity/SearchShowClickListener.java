package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * The button shows the stored device with showStoredDevice(true), matching the cancel path.
 */
class SearchShowClickListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;
  
  SearchShowClickListener(SearchActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.showStoredDevice(true);
  }
}
