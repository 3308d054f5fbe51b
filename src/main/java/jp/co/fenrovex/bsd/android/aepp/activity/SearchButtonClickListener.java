/*
 * Starts a search from the button. When NetworkChecker reports Wi-Fi connected, dialog 2 is shown;
 * otherwise dialog 8 is shown and no search begins here.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;

import jp.co.fenrovex.bsd.android.aepp.common.NetworkChecker;

class SearchButtonClickListener
  implements View.OnClickListener
{
  final SearchActivity activity;
  
  SearchButtonClickListener(SearchActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    if (NetworkChecker.isWifiConnected(this.activity.getApplicationContext())) {
      this.activity.showDialog(2); 
    } else {
      this.activity.showDialog(8);
    }
  }
}
