package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * Cancelling shows the stored device, as online when the search found it.
 */
class SearchRetryCancelListener
  implements DialogInterface.OnCancelListener
{
  final SearchActivity activity;
  
  SearchRetryCancelListener(SearchActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    this.activity.showStoredDevice(this.activity.selectedFound);
  }
}
