package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * Thumbnail gallery of the print screen (portrait). Same items as GridAdapter; each item is
 * gallery_img_size dp square, the size setupLayout counts the visible items with.
 */
public class GalleryAdapter extends GridAdapter {

    private int itemSize;

    public GalleryAdapter(final PrinterMainActivity activity, final Context context) {
        super(activity, context);
        itemSize = (int) (context.getResources().getInteger(R.integer.gallery_img_size)
                * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setLayoutParams(new Gallery.LayoutParams(itemSize, itemSize));
        return view;
    }
}
