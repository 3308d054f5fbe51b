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
  
  SearchListThread(SearchActivity paramSearchActivity, Handler paramHandler)
  {
    super();
    this.activity = paramSearchActivity;
    this.handler = paramHandler;
  }
  
  @Override
  public synchronized void run()
  {
    // Cleared first, so a failed or skipped query reports an empty list.
    this.activity.foundPrinters.clear();
    try
    {
      // wait for the service connection
      for (int i = 0; (i < 10) && (this.activity.searchService == null); i++) {
        // At most 10 waits of 200 ms, about 2 s in all.
        ByteUtils.sleep(200);
      }
      if (this.activity.searchService != null) {
        // Replaces the list object instead of filling the cleared one.
        this.activity.foundPrinters = ((ArrayList)this.activity.searchService.searchPrinters(this.activity.searchType));
      }
    } catch (Exception localException) {
      AppLog.log(localException.toString());
    } 
    // Code 2 is posted even after an exception, and BusyFlag is released only after posting.
    Message localMessage = this.handler.obtainMessage();
    Bundle localBundle = new Bundle();
    localBundle.putInt("messenger", 2);
    localMessage.setData(localBundle);
    this.handler.sendMessage(localMessage);
    BusyFlag.release();
  }
}
