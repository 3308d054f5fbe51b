/*
 * Runs a printer search on a worker thread. It waits for activity.searchService, replaces
 * activity.foundPrinters with the service's result for activity.searchType, then sends messenger
 * code 2 and releases BusyFlag.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.BusyFlag;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;

class SearchListThread
  extends Thread
{
  Handler handler;
  final SearchActivity activity;
  
  SearchListThread(SearchActivity activity, Handler handler)
  {
    super();
    this.activity = activity;
    this.handler = handler;
  }
  
  @Override
  public synchronized void run()
  {
    // Cleared first, so a service that never connects or a search that throws leaves an empty
    // list. The code 2 handler then treats that as nothing found.
    this.activity.foundPrinters.clear();
    try
    {
      // wait for the service connection
      for (int i = 0; (i < 10) && (this.activity.searchService == null); i++) {
        ByteUtils.sleep(200);
      }
      if (this.activity.searchService != null) {
        this.activity.foundPrinters = ((ArrayList)this.activity.searchService.searchPrinters(this.activity.searchType));
      }
    } catch (Exception e) {
      AppLog.log(e.toString());
    } 
    Message message = this.handler.obtainMessage();
    Bundle data = new Bundle();
    data.putInt("messenger", 2);
    message.setData(data);
    this.handler.sendMessage(message);
    BusyFlag.release();
  }
}
