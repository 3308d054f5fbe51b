package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * Cancelling repeats the search with the activity's selectedFound as it is now.
 */
class SearchRetryCancelListener
  implements DialogInterface.OnCancelListener
{
  final SearchActivity activity;
  
  SearchRetryCancelListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.startSearch(this.activity.selectedFound);
  }
}
