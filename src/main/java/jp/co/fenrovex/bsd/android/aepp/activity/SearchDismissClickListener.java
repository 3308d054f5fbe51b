package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * The button restarts with startSearch(false), matching the cancel path.
 */
class SearchDismissClickListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;
  
  SearchDismissClickListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.startSearch(false);
  }
}
