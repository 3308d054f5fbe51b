/*
 * Per-cell cache of the picture, progress spinner and selection frame views, kept as the grid
 * cell's tag.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 画像一覧の各項目のビューを保持する
 */
class ImageItemHolder {

    ImageView picture;
    ProgressBar progress;
    ImageView frame;
}
