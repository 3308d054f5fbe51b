package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

/**
 * The OK button hands over to startDetect with no further checks.
 */
class SearchOkClickListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;
  
  SearchOkClickListener(SearchActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.startDetect();
  }
}
