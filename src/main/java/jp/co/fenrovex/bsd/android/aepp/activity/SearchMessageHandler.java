/*
 * Turns results from the search threads into dialogs on SearchActivity. Code 2 closes dialog 1 and
 * then shows dialog 4 if printers were found, or dialog 3 if none were. Code 3 closes dialog 5 and
 * shows the stored device with the reported online flag. pause and resume hold back results while
 * the activity cannot show them.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;
import android.os.Message;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;

class SearchMessageHandler
  extends Handler
{
  private int pendingWhat = -1;
  private boolean pendingOnline = false;
  final SearchActivity activity;
  private boolean enabled = true;
  
  SearchMessageHandler(SearchActivity activity)
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    boolean online = false;
    int code = msg.getData().getInt("messenger");
    if (code == 3)
    {
      online = msg.getData().getBoolean("online");
    }
    if (this.enabled) {
      processResult(code, online);
    }
    else
    {
      // held until resume()
      this.pendingWhat = code;
      this.pendingOnline = online;
    }
  }
  
  public void resume()
  {
    this.enabled = true;
    if (this.pendingWhat != -1)
    {
      processResult(this.pendingWhat, this.pendingOnline);
      this.pendingWhat = -1;
      this.pendingOnline = false;
    }
  }
  
  public void pause()
  {
    this.enabled = false;
  }
  
  private void processResult(int code, boolean online)
  {
    switch (code)
    {
    case 2: 
      // dismissDialog throws IllegalArgumentException when that dialog id was never shown. The
      // exception is logged so the next dialog still opens.
      try {
        this.activity.dismissDialog(1);
        this.activity.removeDialog(1);
      } catch (IllegalArgumentException e) {
        AppLog.log(e.toString());
      } 
      if (this.activity.foundPrinters.size() > 0) {
        this.activity.showDialog(4);
      } else {
        this.activity.showDialog(3);
      } 
      break;
    case 3: 
      try {
        this.activity.dismissDialog(5);
        this.activity.removeDialog(5);
      } catch (IllegalArgumentException e) {
        AppLog.log(e.toString());
      } 
      this.activity.showStoredDevice(online);
      break;
    // Any other code is ignored, including one held while paused.
    default:
      break;
    }
  }
}
