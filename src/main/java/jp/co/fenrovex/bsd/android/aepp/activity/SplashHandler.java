package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 schedules message 2 after 2000 ms, and message 2 leaves the splash. Other messages use
 * default dispatch.
 */
class SplashHandler
  extends Handler
{
  final SplashActivity activity;
  
  SplashHandler(SplashActivity paramSplashActivity)
  {
    super();
    this.activity = paramSplashActivity;
  }
  
  @Override
  public void dispatchMessage(Message paramMessage)
  {
    if (paramMessage.what == 1)
    {
      this.activity.handler.sendEmptyMessageDelayed(2, 2000L);
    }
    else if (paramMessage.what == 2)
    {
      this.activity.leaveSplash();
    }
    else
    {
      super.dispatchMessage(paramMessage);
      return;
    } 
  }
}
