/*
 * Toggles the selection of a tapped image under a limit of 39, and keeps the activity's selected
 * count, frame drawable, count label and print button in step. The promotion is hidden first on
 * every tap.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

class ImageSelectItemClickListener implements AdapterView.OnItemClickListener {

    final ImageSelectActivity activity;

    ImageSelectItemClickListener(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {

        activity.hidePromotion();

        // At most 39 images can be selected
        if (!activity.imageList.isSelected(position)
                && activity.selectedCount + 1 > 39) {
            activity.showDialog(0);
            activity.gridAdapter.refresh();
        } else {
            ImageView frame = (ImageView) view.findViewById(R.id.img_frame);
            if (activity.imageList.isSelected(position)) {
                activity.imageList.setSelected(position, false);
                frame.setImageResource(R.drawable.fr_normal);
                activity.selectedCount--;
            } else {
                activity.imageList.setSelected(position, true);
                frame.setImageResource(R.drawable.fr_select);
                activity.selectedCount++;
            }
            activity.gridAdapter.refresh();

            // These are the defaults for zero selected: print is disabled and the count label and
            // icon are hidden.
            boolean enabled = false;
            int visible = View.INVISIBLE;

            if (activity.selectedCount > 0) {
                enabled = true;
                visible = View.VISIBLE;
                activity.selectedCountText.setText(String.format(activity.getString(R.string.n3_3_images),
                        activity.selectedCount));
            }

            activity.printButton.setEnabled(enabled);
            activity.selectedCountText.setVisibility(visible);
            activity.selectedImageView.setVisibility(visible);
        }

    }

}
