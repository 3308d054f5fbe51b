package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * The button shows the stored device with showStoredDevice(false), matching the cancel path.
 */
class SearchHideClickListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;
  
  SearchHideClickListener(SearchActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.showStoredDevice(false);
  }
}
