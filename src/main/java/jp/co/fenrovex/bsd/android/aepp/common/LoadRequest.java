package jp.co.fenrovex.bsd.android.aepp.common;

/**
 * One decode request: the page index, the target size, the orientation passed to ImageUtils and
 * whether the result is turned 180 degrees.
 */
class LoadRequest {
    int index;
    int width;
    int height;
    int orientation;
    boolean flip;

    LoadRequest(int index, int width, int height, int orientation,
            boolean flip) {
        this.index = index;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.flip = flip;
    }
}
