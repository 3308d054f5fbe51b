package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.DialogInterface;

class SearchNoClickListener
  implements DialogInterface.OnClickListener
{
  final SearchActivity activity;
  
  SearchNoClickListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.showStoredDevice(false);
  }
}
