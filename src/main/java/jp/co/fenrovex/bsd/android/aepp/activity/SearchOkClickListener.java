package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * The OK button hands over to startDetect with no further checks.
 */
class SearchOkClickListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;
  
  SearchOkClickListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.startDetect();
  }
}
