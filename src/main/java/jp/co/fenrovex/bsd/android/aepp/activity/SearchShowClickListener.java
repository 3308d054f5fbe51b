package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * The button shows the stored device with showStoredDevice(true), matching the cancel path.
 */
class SearchShowClickListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;
  
  SearchShowClickListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.showStoredDevice(true);
  }
}
