package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Thumbnail grid of the print screen (landscape). Items are the activity's uriList, and the
 * position is the item id that the item listeners index uriList with.
 */
public class GridAdapter extends BaseAdapter {

    final PrinterMainActivity activity;

    private LayoutInflater inflater = null;

    public GridAdapter(final PrinterMainActivity activity, final Context context) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        }
        activity.updateThumbnail(view, position);
        return view;
    }
}
