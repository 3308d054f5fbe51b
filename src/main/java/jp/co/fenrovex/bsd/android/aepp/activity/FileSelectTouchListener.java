/*
 * Keeps the activity's touchDown flag true from finger down until the finger lifts or the gesture
 * is cancelled, so the adapter can hold back refreshes during a touch.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.MotionEvent;
import android.view.View;

class FileSelectTouchListener implements View.OnTouchListener {

    final FileSelectActivity activity;

    FileSelectTouchListener(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            activity.touchDown = true;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            activity.touchDown = false;
            break;
        default:
            break;
        }
        // Returning false leaves the event to the view, so scrolling and clicks still work.
        return false;
    }

}
