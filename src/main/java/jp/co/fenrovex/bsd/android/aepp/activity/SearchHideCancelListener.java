package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * Cancelling this dialog restarts the search with startSearch(false).
 */
class SearchHideCancelListener
  implements DialogInterface.OnCancelListener
{
  final SearchActivity activity;
  
  SearchHideCancelListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.startSearch(false);
  }
}
