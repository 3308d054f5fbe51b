package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * Cancelling this dialog shows the stored device with showStoredDevice(false).
 */
class SearchExitCancelListener
  implements DialogInterface.OnCancelListener
{
  final SearchActivity activity;
  
  SearchExitCancelListener(SearchActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    // Same call as the no button, so back and no behave alike.
    this.activity.showStoredDevice(false);
  }
}
