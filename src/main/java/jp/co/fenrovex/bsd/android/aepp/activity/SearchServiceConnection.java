/*
 * Keeps activity.searchService in step with the bound search service. It is set to the stub
 * interface on connect and back to null on disconnect; the search threads poll for this field
 * while they wait.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.co.fenrovex.bsd.android.aepp.network.search.SearchServiceStub;

class SearchServiceConnection
  implements ServiceConnection
{
  final SearchActivity activity;
  
  SearchServiceConnection(SearchActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    this.activity.searchService = SearchServiceStub.asInterface(service);
  }
  
  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    this.activity.searchService = null;
  }
}
