package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * Cancelling this dialog restarts the search with startSearch(false).
 */
class SearchDismissCancelListener
  implements DialogInterface.OnCancelListener
{
  final SearchActivity activity;
  
  SearchDismissCancelListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.startSearch(false);
  }
}
