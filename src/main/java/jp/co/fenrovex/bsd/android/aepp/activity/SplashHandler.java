/*
 * Handles splash messages: message 1 posts message 2 to activity.handler two seconds later, and
 * message 2 leaves the splash screen. Any other message gets the default Handler dispatch.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;
import android.os.Message;

class SplashHandler
  extends Handler
{
  final SplashActivity activity;
  
  SplashHandler(SplashActivity activity)
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public void dispatchMessage(Message msg)
  {
    if (msg.what == 1)
    {
      this.activity.handler.sendEmptyMessageDelayed(2, 2000L);
    }
    else if (msg.what == 2)
    {
      this.activity.leaveSplash();
    }
    else
    {
      super.dispatchMessage(msg);
      return;
    } 
  }
}
