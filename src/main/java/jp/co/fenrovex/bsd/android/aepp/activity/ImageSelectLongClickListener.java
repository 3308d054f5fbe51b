/*
 * On a long press, opens the pressed image alone in an image viewer, captioned with its pixel
 * size. The promotion is hidden first.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.android.aepp.common.ImageUtils;
import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;

class ImageSelectLongClickListener implements AdapterView.OnItemLongClickListener {

    final ImageSelectActivity activity;

    ImageSelectLongClickListener(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
            int position, long id) {

        activity.hidePromotion();

        String path = activity.imageList.getName(position);

        int width = ImageUtils.getWidth(path);
        int height = ImageUtils.getHeight(path);

        String resolution = activity.getString(R.string.n6_1_pixels) + ": ";
        // A width of 640 and height of 480 give the label followed by ": 640 x 480". A zero or
        // negative size leaves only the label and the colon.
        if (width > 0 && height > 0) {
            resolution += String.valueOf(width) + " x "
                    + String.valueOf(height);
        }

        String[] path2 = { path };
        Intent viewIntent = StoragePaths.createImageViewerIntent(activity, path2,
                activity.getString(R.string.n26_7_viewer_img),
                resolution, false, true);
        activity.startActivity(viewIntent);

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

}
