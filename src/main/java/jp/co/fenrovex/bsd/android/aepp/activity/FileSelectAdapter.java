/*
 * Supplies the file list rows. Each row shows the entry's label, or its name when the label is
 * empty, and a thumbnail from the activity's thumbnail loader; a progress spinner stands in for
 * any bitmap that is not available yet. Row count and data come from the activity's fileList.
 * Refreshes are dropped while the activity reports a fling or a touch.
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
import android.widget.TextView;

public class FileSelectAdapter extends BaseAdapter {

    final FileSelectActivity activity;

    private LayoutInflater inflater = null;

    private Context context;

    public FileSelectAdapter(FileSelectActivity activity,
            Context context) {
        super();

        this.activity = activity;
        this.context = context;
        this.inflater = (LayoutInflater) this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void refresh() {
        // This goes through the override below, so it also does nothing while the list is flinging
        // or touched.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null fileList gives an empty list rather than an error.
        return (activity.fileList != null) ? activity.fileList.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; the click listener reads fileList by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Bitmap bitmap;
        ItemViewHolder holder;

        // A view is inflated only when no recycled row is offered. The holder stored as the tag
        // saves repeating the three view lookups when a row is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_layout, null);

            holder = new ItemViewHolder();

            holder.thumb = (ImageView) convertView
                .findViewById(R.id.file_thumb);
            holder.name = (TextView) convertView.findViewById(R.id.file_name);
            holder.progress = (ProgressBar) convertView
                .findViewById(R.id.file_onload);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        String txt = activity.fileList.getLabel(position);
        if (txt.equals("")) {
            txt = activity.fileList.getName(position);
        }
        holder.name.setText(txt);

        bitmap = null;

        // A running loader only serves cached bitmaps, so no new loads start; once it has given
        // up (finished), bitmaps are decoded directly.
        if (activity.thumbnailLoader != null) {
            if (activity.thumbnailLoader.isFinished()) {
                bitmap = activity.thumbnailLoader.getOrLoadBitmap(position);
            } else {
                bitmap = activity.thumbnailLoader.getBitmap(position);
            }
        }

        // A missing bitmap, including the case where no loader exists, clears the old thumbnail of
        // a recycled row and shows the spinner.
        if (bitmap == null) {
            holder.thumb.setImageBitmap(null);
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            holder.thumb.setImageBitmap(bitmap);
            holder.progress.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Skip refreshing while the list is flinging or touched
        if (!activity.scrolling && !activity.touchDown) {
            super.notifyDataSetChanged();
        }
    }

}
