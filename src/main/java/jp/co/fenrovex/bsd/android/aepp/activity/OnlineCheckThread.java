/*
 * Checks on a worker thread whether the stored printer can be reached. It waits for
 * activity.searchService to connect, asks it for an IP address that matches the stored MAC
 * address, and saves any address it finds on printerData. It then sends the handler a message with
 * messenger code 3 and an online flag, and releases BusyFlag.
 */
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
  
  OnlineCheckThread(SearchActivity activity, Handler handler, int mode)
  {
    super();
    this.activity = activity;
    this.handler = handler;
    // Only modes 0 and 1 are passed on to findIpByMac; any other value falls back to 0.
    if ((mode == 0) || (mode == 1)) {
      this.mode = mode;
    } else {
      this.mode = 0;
    } 
  }
  
  @Override
  public synchronized void run()
  {
    boolean online = false;
    byte[] macAddress = this.activity.printerData.getMacAddressBytes();
    // With no stored MAC address, nothing is waited for or searched, and online = false is
    // reported straight away.
    if (macAddress != null) {
      try
      {
        // wait for the service connection
        for (int i = 0; (i < 10) && (this.activity.searchService == null); i++) {
          ByteUtils.sleep(200);
        }
        if (this.activity.searchService != null)
        {
          String ipAddress = this.activity.searchService.findIpByMac(macAddress, this.mode);
          if (ipAddress != null)
          {
            this.activity.printerData.saveIpAddress(this.activity.getBaseContext(), ipAddress);
            online = true;
          }
          else
          {
            online = false;
          }
        }
      }
      catch (Exception e)
      {
        AppLog.log(e.toString());
        online = false;
      }
    }
    Message message = this.handler.obtainMessage();
    Bundle data = new Bundle();
    data.putInt("messenger", 3);
    data.putBoolean("online", online);
    message.setData(data);
    this.handler.sendMessage(message);
    BusyFlag.release();
  }
}
