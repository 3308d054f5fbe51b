/*
 * Leaves the splash screen when a touch is lifted. Returning true consumes every touch event,
 * including down and move events, which therefore trigger nothing.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.MotionEvent;
import android.view.View;

class SplashTouchListener
  implements View.OnTouchListener
{
  final SplashActivity activity;
  
  SplashTouchListener(SplashActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      this.activity.leaveSplash();
    }
    return true;
  }
}
