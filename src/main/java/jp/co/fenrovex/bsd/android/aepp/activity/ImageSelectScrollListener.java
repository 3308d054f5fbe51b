/*
 * Tracks which grid images are visible and has a running thumbnail loader favour that range, and
 * keeps the activity's fling flag. The first scroll callback always records the range and
 * prioritizes it. Later callbacks do so only when the grid is not flinging and the range has
 * changed. Scroll state changes also drive adapter refreshes and hide the promotion.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.AsyncTask.Status;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class ImageSelectScrollListener implements OnScrollListener {

    final ImageSelectActivity activity;

    ImageSelectScrollListener(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        activity.firstVisible = firstVisibleItem;
        // The last index is inclusive: first 12 with 9 visible gives 20, and zero visible gives
        // first minus one.
        activity.lastVisible = firstVisibleItem + visibleItemCount - 1;

        if (activity.initialScroll) {
            activity.savedFirst = activity.firstVisible;
            activity.savedLast = activity.lastVisible;
            if (activity.thumbnailLoader != null
                    && activity.thumbnailLoader.getStatus() == Status.RUNNING) {
                activity.thumbnailLoader.prioritizeRange(activity.savedFirst,
                        activity.savedLast);
            }
            activity.initialScroll = false;
        } else if (!activity.scrolling) {
            if (activity.savedFirst != activity.firstVisible
                    || activity.savedLast != activity.lastVisible) {
                activity.savedFirst = activity.firstVisible;
                activity.savedLast = activity.lastVisible;

                if (activity.thumbnailLoader != null
                        && activity.thumbnailLoader.getStatus() == Status.RUNNING) {
                    activity.thumbnailLoader.prioritizeRange(activity.savedFirst,
                            activity.savedLast);
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Leaving a fling clears the flag and refreshes the adapter; hidePromotion runs on every idle
        // or touch-scroll change, fling or not.
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            if (activity.scrolling) {
                activity.scrolling = false;
                activity.gridAdapter.refresh();
            }

            activity.hidePromotion();
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            // Setting this flag stops range updates in onScroll until the state becomes idle or
            // touch scroll.
            activity.scrolling = true;
            break;
        default:
            break;
        }

    }

}
