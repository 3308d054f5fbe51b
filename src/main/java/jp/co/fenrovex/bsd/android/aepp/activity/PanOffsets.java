package jp.co.fenrovex.bsd.android.aepp.activity;

/**
 * 2D pan offsets in canvas pixels.
 */
class PanOffsets {

    /**
     * Holds per-axis scroll offsets in canvas pixels, split into 12
     * equal steps plus a remainder.
     * Produced by {@link PageZoomView#computeScrollOffsets()} and consumed
     * by {@link PanFlingHandler} to animate the fling.
     */
    public int offsetX;
    public int offsetY;
    public int stepX;
    public int stepY;
    public int remainderX;
    public int remainderY;
    final PageZoomView owner;

    public PanOffsets(PageZoomView pageZoomView, int offsetX, int offsetY) {
        super();
        owner = pageZoomView;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Integer division truncates towards zero and the remainder keeps the sign, e.g. -100
        // gives step -8 and remainder -4.
        stepX = offsetX / 12;
        stepY = offsetY / 12;
        remainderX = offsetX - stepX * 12;
        remainderY = offsetY - stepY * 12;
    }
}
