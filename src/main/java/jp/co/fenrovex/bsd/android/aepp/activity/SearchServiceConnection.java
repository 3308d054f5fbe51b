package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.co.fenrovex.bsd.android.aepp.network.search.SearchServiceStub;

/**
 * The search threads poll searchService for non-null; a disconnect sets it back to null so they
 * wait again.
 */
class SearchServiceConnection
  implements ServiceConnection
{
  final SearchActivity activity;
  
  SearchServiceConnection(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }
  
  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.activity.searchService = SearchServiceStub.asInterface(paramIBinder);
  }
  
  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.searchService = null;
  }
}
