/*
 * Turns a list of ResolveInfo entries into rows that each show the entry's icon and label, both
 * loaded through the context's PackageManager.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrovex.bsd.android.aepp.activity.R;

public class ShareAppAdapter extends ArrayAdapter<ResolveInfo> {

    private LayoutInflater inflater;
    private List<ResolveInfo> items;
    PackageManager packageManager;

    public ShareAppAdapter(
    		Context context,
    		List<ResolveInfo> resolveInfos) {
        // No layout resource is given to the superclass, because getView inflates sharelist_layout
        // itself.
        super(context, 0, resolveInfos);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = resolveInfos;
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(
    		int position,
    		View convertView,
    		ViewGroup parent) {

        // A recycled row is reused as it is; only a missing row is inflated, and it is inflated
        // without a parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sharelist_layout, null);
        }

        ImageView shareAppIconIv = (ImageView) convertView
        		.findViewById(R.id.share_icon);
        TextView shareAppNameTxtV = (TextView) convertView
        		.findViewById(R.id.share_name);

        // The icon and label are loaded on every call, recycled rows included, so each row shows
        // the entry at its current position.
        Drawable icon = items.get(position)
        		.loadIcon(packageManager);
        CharSequence name = items.get(position)
        		.loadLabel(packageManager);

        shareAppIconIv.setImageDrawable(icon);
        shareAppNameTxtV.setText(name);

        return convertView;


    }
}
