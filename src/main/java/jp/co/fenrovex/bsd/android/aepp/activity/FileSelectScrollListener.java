/*
 * Tracks which file rows are visible and has a running thumbnail loader favour that range, and
 * keeps the activity's fling flag. The first scroll callback always records the range and
 * prioritizes it. Later callbacks act only when the list is not flinging and the range has
 * changed. The end of a fling refreshes the adapter, whose refreshes are held back during the
 * fling.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.AsyncTask.Status;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class FileSelectScrollListener implements OnScrollListener {

    final FileSelectActivity activity;

    FileSelectScrollListener(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        activity.firstVisible = firstVisibleItem;
        // The last index is inclusive: first 3 with 5 visible gives 7, and with nothing visible it
        // is first minus one.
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
        } else if (activity.thumbnailLoader != null && !activity.scrolling) {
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
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            // Only leaving a fling triggers a refresh, which catches up on the refreshes the
            // adapter skipped during it.
            if (activity.scrolling) {
                activity.scrolling = false;
                activity.fileAdapter.refresh();
            }
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            activity.scrolling = true;
            break;
        default:
            break;
        }
    }

}
