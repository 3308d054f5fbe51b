/*
 * Feeds the image-selection grid from the activity's shared imageList and thumbnailLoader.
 * getCount reads the list size and getView fills each cell with a selection frame and a thumbnail,
 * or with a spinner while the thumbnail is missing. Cells are recycled through an ImageItemHolder
 * stored as the view tag. Refreshes go through notifyDataSetChanged, which does nothing while the
 * activity's scrolling flag is set, so a refresh made during a fling is lost, not queued.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 画像アダプタークラス
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * Owner of all shared state read here: imageList, thumbnailLoader and the scrolling flag.
     */
    final ImageSelectActivity activity;

    /**
     * Instance of LayoutInflater
     */
    private LayoutInflater inflater = null;

    /**
     * Context
     */
    private Context context;

    /**
     * コンストラクタ
     * 
     * @param context Context
     */
    public ImageAdapter(final ImageSelectActivity activity, final Context context) {
        super();
        this.activity = activity;

        this.context = context;

        // Obtained once and reused for every new cell inflated in getView.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * メインスレッドからのリフレッシュ通知
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero while imageList is null, so the list shows nothing before loading.
        return activity.imageList != null ? activity.imageList.getCount() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position itself, so ids change when the list contents shift.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        /** 表示エレメント */
        View view = convertView;
        ImageItemHolder wrapper;

        // A fresh cell is inflated and its three child views are looked up once and kept in the
        // tag. A recycled cell reuses that holder, so findViewById does not run again.
        if (view == null) {
            // 一度も表示されてない
            view = inflater.inflate(R.layout.image_layout, null);

            wrapper = new ImageItemHolder();
            wrapper.picture = (ImageView) view.findViewById(R.id.img_picture);
            wrapper.progress = (ProgressBar) view.findViewById(R.id.img_onload);
            wrapper.frame = (ImageView) view.findViewById(R.id.img_frame);
            view.setTag(wrapper);

        } else {

            wrapper = (ImageItemHolder) view.getTag();
        }

        // 選択枠を設定
        if (activity.imageList.isSelected(position)) {
            wrapper.frame.setImageResource(R.drawable.fr_select);
        } else {
            wrapper.frame.setImageResource(R.drawable.fr_normal);
        }

        // Stays null when no loader exists, which shows the spinner below.
        Bitmap thumb = null;

        if (activity.thumbnailLoader != null) {
            // While the loader runs, only already-cached bitmaps are read. Once it has given up
            // (finished), getOrLoadBitmap decodes directly.
            if (activity.thumbnailLoader.isFinished()) {
                thumb = activity.thumbnailLoader.getOrLoadBitmap(position);
            } else {
                thumb = activity.thumbnailLoader.getBitmap(position);
            }
        }

        // Clearing the bitmap matters for recycled cells, which would otherwise keep showing the
        // previous position's picture until the thumbnail arrives.
        if (thumb == null) {
            wrapper.picture.setImageBitmap(null);
            wrapper.progress.setVisibility(View.VISIBLE);

        } else {
            wrapper.picture.setImageBitmap(thumb);
            wrapper.progress.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // While scrolling (a fling) is set, refreshes are dropped, including those from refresh().
        if (activity.scrolling) {
            return;
        }
        // Reached only while scrolling is false.
        super.notifyDataSetChanged();
    }

}
