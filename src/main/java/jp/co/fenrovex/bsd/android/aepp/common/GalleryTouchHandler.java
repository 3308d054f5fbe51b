package jp.co.fenrovex.bsd.android.aepp.common;

import android.view.MotionEvent;
import android.widget.Gallery;

import jp.co.fenrovex.bsd.android.aepp.activity.PageZoomView;

/**
 * Turns drags on a zoomed page into scrolls, and turns double taps and repeated flicks at a page
 * edge into the zoom animation.
 */
public class GalleryTouchHandler {
	// Time when holding at the edge of the page started
	private long holdStart;
	
	// Number of flicks at the page edge; the zoom animation plays once it reaches 1
	private int flickCount;
	
	/** Last time for double tap zoom */
	private double lastTapTime;
	
	/**
	 * -1 in downX/downY means no touch-down is in progress; moves arriving then are ignored.
	 */
	private int downX;
	private int downY;
	
	// Moves within this distance from the touch-down point are ignored
	private static final int MOVE_THRESHHOLD = 5;
	
	private boolean dragging;
	
	// Touch state (0: none, 3: pinching, 4: pinch finished).
	// Held here because subclasses such as PinchZoomHandler need to know it.
	protected int state;
	
	public GalleryTouchHandler() {
		holdStart = 0;
		flickCount = 0;
		lastTapTime = 0;
		dragging = false;
		downX = downY = -1;
	}
	
	// Double tap
	private void handleDoubleTap(final PageZoomView view,
			final int position, final int x, final int y) {
        // Marks the drag as started, so a later move does not begin the scroll again.
        dragging = true;
        view.beginScroll(x, y);
        
		// 0 means no first tap is pending. A second tap within 400 ms zooms and clears it, so a
		// third tap starts a new pair.
		if (lastTapTime == 0) {
			lastTapTime = System.currentTimeMillis();
		} else {
			final int TIMEFRAME = 400;
			if ((System.currentTimeMillis() - lastTapTime) <= TIMEFRAME) {
				view.startZoomAnimation();
				lastTapTime = 0;
			} else { 
				lastTapTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Called when touched on the View
	 * @param gallery A view where touch detected
	 * @param event Touch event
	 * @param position The position of selected gallery item
	 * @param total The total count of gallery items
	 * @return Event consumed flag
	 */
	public boolean onTouch(final Gallery gallery,
			final MotionEvent event, final int position, final int total) {
		return dispatchTouch(gallery, event,
				event.getAction(), position, total);
	}
	
	/**
	 * <p>Dispatches the touch event; also called from subclasses.
	 */
	protected boolean dispatchTouch(final Gallery gallery,
			final MotionEvent event, final int actionCode,
			final int position, final int total) {
		final PageZoomView view = (PageZoomView) gallery.getSelectedView();
		if (gallery == null || event == null) {
			return false;
		}

		// Returning false hands the event back to the Gallery for page swiping.
		if ((position < 0) || (total <= 0) || view == null) {
			return false;
		}

		if (view.isAnimating()) {
			// Forgets the touch-down so that moves arriving after the animation do not drag the
			// page.
			downX = downY = -1;
			return true;
		}
		
			
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		
		// Leave the event to the Gallery unless the page is zoomed and its action buttons are hidden.
		if (view.areActionsVisible() || view.getScale() == 1.0f) {
			return false;
		}
		
		if (actionCode == MotionEvent.ACTION_MOVE) {
			// Consumes tiny moves near the touch-down so that a tap does not turn into a drag.
			if (downX >= 0 && downY >= 0) {
				if ((Math.abs(x - downX) <= MOVE_THRESHHOLD) &&
						(Math.abs(y - downY) <= MOVE_THRESHHOLD)) {
					return true;
				}
			}
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			holdStart = 0;
			downX = x;
			downY = y;
			handleDoubleTap(view, position, x, y);
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Event.ACTION_MOVEs happen after Event.ACTION_DOWN (by touch)
			// If not, it means the event was made by completing the Event.ACTION_UP.
			if (downX >= 0 && downY >= 0) {
				// Any real move cancels a pending double tap.
				lastTapTime = 0;
				if (!dragging) {
					handleDoubleTap(view, position, x, y);
				}
				
				view.dragTo(x, y);
				
				// Flag 2 counts only when a previous page exists, and flag 1 only when a next page
				// exists.
				if ((position != 0 && view.hasScrollFlag(2))
						|| (position != total - 1 && view.hasScrollFlag(1))) {
					if (holdStart == 0) {
						holdStart = System.currentTimeMillis();
					}
					
					// Do animation
					if (flickCount >= 1) {
						view.startZoomAnimation();
						holdStart = 0;
						flickCount = 0;
					}
				} else {
					holdStart = 0;
				}
			}
			break;
		
		case MotionEvent.ACTION_UP:
			// FALL THROUGH
		case MotionEvent.ACTION_CANCEL:
			// FALL THROUGH
		case MotionEvent.ACTION_OUTSIDE:
			// Index of the last item
			final int lastIndex = total - 1;
			
			// A leftward release (downX > x) counts as a flick toward the next page and a
			// rightward one toward the previous page; any other release resets the count.
			if (position != lastIndex && (downX - x) > 0
					&& view.hasScrollFlag(1)) {
				++flickCount;
			} else if (position != 0 && (x - downX) > 0
					&& view.hasScrollFlag(2)) {
				++flickCount;
			} else {
				flickCount = 0;
			}

			dragging = false;
			holdStart = 0;
			// Also ends any pinch state held by PinchZoomHandler.
			state = 0;
			downX = downY = -1;
			break;
		}

		return true;
	}
}
