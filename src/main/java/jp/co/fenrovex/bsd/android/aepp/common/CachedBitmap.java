package jp.co.fenrovex.bsd.android.aepp.common;

import android.graphics.Bitmap;

/**
 * The latest decoded page and its index.
 */
class CachedBitmap {
    int index;
    Bitmap bitmap;

    CachedBitmap() {
        index = -1;
        bitmap = null;
    }
}
