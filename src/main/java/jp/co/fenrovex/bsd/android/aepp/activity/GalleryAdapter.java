package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

/**
 * Thumbnail gallery of the print screen (portrait). Same items as GridAdapter; each item is
 * gallery_img_size dp square, the size setupLayout counts the visible items with.
 */
public class GalleryAdapter extends BaseAdapter {

    final PrinterMainActivity activity;

    private LayoutInflater inflater = null;

    private int itemSize;

    public GalleryAdapter(final PrinterMainActivity activity, final Context context) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemSize = (int) (context.getResources().getInteger(R.integer.gallery_img_size)
                * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public int getCount() {
        return activity.uriList.size();
    }

    @Override
    public Object getItem(final int position) {
        return activity.uriList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.image_layout, null);
            view.setLayoutParams(new Gallery.LayoutParams(itemSize, itemSize));
        }
        activity.updateThumbnail(view, position);
        return view;
    }
}
