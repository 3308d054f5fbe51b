package jp.co.fenrovex.bsd.android.aepp.common;

import android.graphics.Bitmap;

/**
 * The latest decoded page and its index.
 */
class CachedBitmap {
    final ThumbnailLoadTask owner;
    int index;
    Bitmap bitmap;

    CachedBitmap(ThumbnailLoadTask owner) {
        this.owner = owner;
        index = -1;
        bitmap = null;
    }
}
