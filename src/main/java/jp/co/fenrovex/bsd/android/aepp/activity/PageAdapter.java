/*
 * Feeds a Gallery with one full-size zoomable view per entry of the controller's pages array. The
 * shared GalleryController supplies the page count, the activity and the refresh of the selected
 * page.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

/**
 * Gallery adapter with one PageZoomView per page.
 */
public class PageAdapter extends BaseAdapter {

    final GalleryController controller;

    public PageAdapter(GalleryController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public int getCount() {
        // The count follows controller.pages, so that array must exist before the gallery first
        // asks for it.
        return controller.pages.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; the position itself serves as the id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call builds a fresh view for its position, without using convertView.
        PageZoomView view = new PageZoomView(controller, controller.activity, position);
        view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * A page was decoded: the selected page picks it up.
     */
    public void onThumbnailUpdated() {
        controller.refreshSelectedPage();
    }
}
