package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * Cancelling this dialog shows the stored device with showStoredDevice(true).
 */
class SearchShowCancelListener
  implements DialogInterface.OnCancelListener
{
  final SearchActivity activity;
  
  SearchShowCancelListener(SearchActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    this.activity.showStoredDevice(true);
  }
}
