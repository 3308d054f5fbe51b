/*
 * Caches one file row's thumbnail, name and spinner views for reuse.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ItemViewHolder {
    ImageView thumb;
    TextView name;
    ProgressBar progress;
}
