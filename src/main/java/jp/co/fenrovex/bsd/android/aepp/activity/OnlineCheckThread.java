package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.BusyFlag;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;

class OnlineCheckThread
  extends Thread
{
  final int mode;
  final SearchActivity activity;
  final Handler handler;
  
  /**
   * Any mode other than 0 or 1 falls back to 0.
   */
  OnlineCheckThread(SearchActivity paramSearchActivity, Handler paramHandler, int paramInt)
  {
    super();
    this.activity = paramSearchActivity;
    this.handler = paramHandler;
    if ((paramInt == 0) || (paramInt == 1)) {
      this.mode = paramInt;
    } else {
      this.mode = 0;
    } 
  }
  
  @Override
  public synchronized void run()
  {
    boolean bool1 = false;
    // Without address bytes no search runs and the result is reported as offline.
    byte[] arrayOfByte = this.activity.printerData.getMacAddressBytes();
    if (arrayOfByte != null) {
      try
      {
        // wait for the service connection
        for (int i = 0; (i < 10) && (this.activity.searchService == null); i++) {
          // At most 10 waits of 200 ms, about 2 s. If the service is still unbound, the result
          // stays offline.
          ByteUtils.sleep(200);
        }
        if (this.activity.searchService != null)
        {
          // A non-null result is saved as the item's IP address and counts as online.
          String str = this.activity.searchService.findIpByMac(arrayOfByte, this.mode);
          if (str != null)
          {
            this.activity.printerData.saveIpAddress(this.activity.getBaseContext(), str);
            bool1 = true;
          }
          else
          {
            bool1 = false;
          }
        }
      }
      catch (Exception localException)
      {
        AppLog.log(localException.toString());
        bool1 = false;
      }
    }
    // Code 3 with the online flag is always posted, even after an exception, and BusyFlag is
    // released afterwards.
    Message localMessage = this.handler.obtainMessage();
    Bundle localBundle = new Bundle();
    localBundle.putInt("messenger", 3);
    localBundle.putBoolean("online", bool1);
    localMessage.setData(localBundle);
    this.handler.sendMessage(localMessage);
    BusyFlag.release();
  }
}
