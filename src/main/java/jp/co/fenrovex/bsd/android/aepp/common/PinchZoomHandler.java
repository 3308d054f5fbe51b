package jp.co.fenrovex.bsd.android.aepp.common;

import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.Gallery;

import jp.co.fenrovex.bsd.android.aepp.activity.PageZoomView;

/**
 * Adds two-finger zoom. State 3 means pinching and state 4 means a finger was lifted; in both
 * states every event goes to handleZoom until ACTION_UP resets the state to 0.
 */
public class PinchZoomHandler extends GalleryTouchHandler {
	// Distance of each finger
	private float currentSpread;
	private float startSpread;
	
	private boolean zooming;

	public PinchZoomHandler() {
		state = 0;
		
		currentSpread = -1;
		startSpread = -1;
		
		zooming = false;
	}
	
	/**
	 * Measure distance between touched point of each finger.
	 * 
	 * @param event Touch event
	 * @return distance between the first two pointers
	 */
	private float getSpacing(final MotionEvent event) {
		// Needs at least two pointers; MotionEvent.getX(1) fails when only one pointer is down.
		final float x = event.getX(0) - event.getX(1);
		final float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * Handle pinch in/out
	 * Spreading the fingers zooms in, pinching them together zooms out.
	 * 
	 * @param event Touch event
	 */
	private boolean handleZoom(final PageZoomView view,
						final MotionEvent event, final int actionCode) {
		boolean ret = true;
		
		float scale;
		
		// Nothing to handle without event or view
		if (event == null || view == null) {
			return false;
		}
		scale = view.getScale();
		
		if (view.isAnimating()) {
			startSpread = -1;
			return ret;
		}
		
		switch (actionCode) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (state != 4) {
				zooming = view.captureFocus(
						getMidX(event), getMidY(event));
				
				startSpread = getSpacing(event);
				// A spread under 5 px leaves startSpread at -1, which disables zooming on the
				// following moves.
				if (startSpread < 5) {
					/*
					 * A very small spread on ACTION_POINTER_DOWN is
					 * treated as a shaky touch.
					 */
					startSpread = -1;
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			state = 0;
			
			// Get finger away, end zooming
			if (zooming) {
				// Zoom is undone only when captureFocus succeeded on the second finger down.
				view.resetZoom();
			}
			
			startSpread = -1;
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_POINTER_3_UP:
			state = 4;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored in state 4, so getSpacing is never called once a finger has been
			// lifted.
			if (state != 4) {
				if (state == 3) {
					// Try zoom if still pinch in or out
					if (zooming && startSpread > 0) {
						currentSpread = getSpacing(event);
						// The zoom factor is the spread ratio: a start of 200 px and a current 100
						// px give pinchZoomOut(0.5); a current 300 px gives pinchZoomIn(1.5).
						if (currentSpread != startSpread) {
							if (startSpread > currentSpread) {
								// Zoom out
								if (scale != 1.0f) {
									view.pinchZoomOut(
											currentSpread / startSpread);
								}
							} else {
								// Zoom in
								view.pinchZoomIn(
										currentSpread / startSpread);
							}
						}
					}
				}
			}
			break;
		}
		
		return ret;
	}
	
	/**
	 * Get center point of x coord.
	 * 
	 * @param event Touch event
	 * @return center x coord
	 */
	private int getMidX(final MotionEvent event) {
		return (int) ((event.getX(0) + event.getX(1)) / 2);
	}
	
	/**
	 * Get center point of y coord.
	 * 
	 * @param event Touch event
	 * @return center y coord
	 */
	private int getMidY(final MotionEvent event) {
		return (int) ((event.getY(0) + event.getY(1)) / 2);
	}
	
	@Override
	public boolean onTouch(final Gallery gallery,
			final MotionEvent event, final int position, final int total) {
		// ACTION_MASK strips the pointer index, so a second or third finger down still arrives as
		// ACTION_POINTER_DOWN.
		return dispatchTouch(gallery, event,
				event.getAction() & MotionEvent.ACTION_MASK,
						position, total);
	}

	@Override
	protected boolean dispatchTouch(final Gallery gallery,
			final MotionEvent event, final int actionCode,
			final int position, final int total) {
		final PageZoomView view = (PageZoomView) gallery.getSelectedView();
		
		// A second finger down starts pinch zooming
		if (state != 4) {
			// Skipped in state 4, so a finger added after another was lifted does not restart the
			// pinch before ACTION_UP.
			switch (actionCode) {
			case MotionEvent.ACTION_POINTER_DOWN:
				state = 3;
				
				// Stop the Gallery's scrolling
				gallery.setSelection(gallery.getSelectedItemPosition());
				break;
				
			default:
				break;
			}
		}
		
		if (state == 3 || state == 4) {
			return handleZoom(view, event, actionCode);
		} else {
			// Regular operation (Swipe zooming etc)
			return super.dispatchTouch(gallery, event,
					actionCode, position, total);
		}
	}
}
