package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import jp.co.fenrovex.bsd.android.aepp.common.AppLog;

/**
 * Surface that draws a single page with zoom, pinch-zoom, panning
 * and animated transitions.
 */
public class PageZoomView extends SurfaceView implements SurfaceHolder.Callback {

    Activity activity;
    int pageIndex;

    // Current page image for this slot
    Bitmap pageBitmap;

    SurfaceHolder holder;
    int screenHeight;
    int screenWidth;

    // Edges reached or swiped towards during the last drag: 1=right, 2=left, 4=top, 8=bottom
    private int scrollFlags;

    // Cached scroll offset result from last computeScrollOffsets() call
    PanOffsets scrollOffset;

    Handler animHandler;

    // TRUE while only a preview (or no bitmap) of the page is available
    boolean loading = true;

    // The on-screen rect the bitmap is painted to  (canvas coords)
    Rect viewRect;
    // Source pixel rect within the bitmap       (bitmap coords)
    Rect sourceRect;
    // Destination rect on canvas (same aspect ratio as sourceRect)
    Rect destRect;
    // Snapshot of viewRect at the moment a gesture started
    Rect gestureRect;
    // Canvas coords where the last single-touch-down occurred
    int touchDownX;
    int touchDownY;

    // Zoom-out animation state
    boolean zooming = false;
    float zoomDelta;

    boolean flinging = false;

    float fitScale = 1.0F; // fit-to-screen scale factor
    float pinchScale = 1.0F; // current pinch delta (scale within zoom level)
    float zoomLevel = 1.0F; // discrete zoom level accumulated via zoomIn()
    float focusRatioX;
    float focusRatioY;

    final GalleryController parent;

    public PageZoomView(GalleryController controller, Activity activityParam, int pageIndex) {
        super(activityParam);
        parent = controller;
        activity = activityParam;
        getHolder().addCallback(this);
        this.pageIndex = pageIndex;
        holder = null;
        screenHeight = 0;
        screenWidth = 0;
        loading = true;
        reset();
    }

    // Page Bitmap Loading

    /**
     * Returns the cached bitmap of the given page if there is one.
     * Otherwise requests the page and returns a 1/5-size preview (or null).
     * The progress bar is shown while there is nothing to draw.
     */
    private Bitmap loadPageBitmap(int pageIdx) {
        // Stays true unless a full-size cached bitmap is found, so a preview counts as still
        // loading and reload() keeps refitting.
        loading = true;

        boolean rotate = false;
        if (parent.activity.printJob != null) {
            // With a print job, only odd page indices are rotated, and only when fitAll is set.
            rotate = parent.activity.printJob.fitAll && (pageIdx % 2) != 0;
        } else {
            rotate = parent.activity.rotateFlag;
        }

        Bitmap bitmap = null;

        if (parent.activity.imageViewer != null) {
            bitmap = parent.activity.imageViewer.getCurrentBitmap(pageIdx);
            if (bitmap == null) {
                // Asks for the full-size page at screen size; until it is cached, a smaller
                // preview or nothing is drawn.
                parent.activity.imageViewer.requestLoad(pageIdx, screenWidth, screenHeight, 3, rotate);
                // The image viewer gives a preview only for multi-page documents; the PDF viewer
                // always tries one.
                if (parent.activity.imageViewer.getCount() > 1) {
                    // The preview is one fifth of the screen size, e.g. 1080x1920 gives 216x384.
                    bitmap = parent.activity.imageViewer.getBitmap(pageIdx, screenWidth / 5, screenHeight / 5, rotate);
                }
            } else {
                loading = false;
            }
        } else if (parent.activity.pdfViewer != null) {
            bitmap = parent.activity.pdfViewer.getCurrentBitmap(pageIdx);
            if (bitmap == null) {
                parent.activity.pdfViewer.requestLoad(pageIdx, screenWidth, screenHeight, 3, rotate);
                bitmap = parent.activity.pdfViewer.getBitmap(pageIdx, screenWidth / 5, screenHeight / 5, rotate);
            } else {
                loading = false;
            }
        }

        if (bitmap == null) {
            parent.progressBar.setVisibility(View.VISIBLE);
        } else {
            parent.progressBar.setVisibility(View.GONE);
        }

        return bitmap;
    }

    // Reset / Reload

    /**
     * Clears all position and scale state back to defaults (no pan, 1x zoom).
     */
    private void reset() {
        touchDownY = 0;
        touchDownX = 0;
        destRect = null;
        sourceRect = null;
        viewRect = null;
        gestureRect = null;
        fitScale = 1.0F;
        pinchScale = 1.0F;
        zoomLevel = 1.0F;
    }

    /**
     * Re-applies fit-to-screen only while still in the loading state.
     */
    final void reload() {
        if (loading) {
            reset();
            fitToScreen();
        }
    }

    // Keep the centre in place at the new size, then re-render
    private void rescaleAroundRect() {
        if (pageBitmap == null || viewRect == null || loading) {
            return;
        }

        float newW = pageBitmap.getWidth() * fitScale * getScale();
        float newH = pageBitmap.getHeight() * fitScale * getScale();

        // Moves the rect back by half its growth so the centre stays put, e.g. width 1000 to 2000
        // with left 0 gives left -500.
        float newLeft = viewRect.left - (newW - viewRect.width()) / 2.0f;
        float newTop = viewRect.top - (newH - viewRect.height()) / 2.0f;

        viewRect = new Rect((int) newLeft, (int) newTop, (int) (newLeft + newW), (int) (newTop + newH));

        updateVisibleRects();
        applyScrollOffset();
    }

    // Rescale during a pinch gesture
    private void rescalePinch() {
        if (pageBitmap == null || gestureRect == null || loading) {
            return;
        }

        // Sizes are truncated to whole pixels before use.
        float newW = (int) (pageBitmap.getWidth() * fitScale * getScale());
        float newH = (int) (pageBitmap.getHeight() * fitScale * getScale());

        // Grows the start-of-gesture rect around the focus point, e.g. width 1000, pinchScale 1.5,
        // focusRatioX 0.5 moves left by -250.
        float newLeft = gestureRect.left - gestureRect.width() * (pinchScale - 1.0f) * focusRatioX;
        float newTop = gestureRect.top - gestureRect.height() * (pinchScale - 1.0f) * focusRatioY;

        viewRect = new Rect((int) newLeft, (int) newTop, (int) (newLeft + newW), (int) (newTop + newH));

        updateVisibleRects();
        drawPage();
    }

    // Scroll Offset Computation

    /**
     * Computes how far the viewport must be shifted to keep the page
     * within screen bounds (or centred if smaller than the screen).
     */
    private PanOffsets computeScrollOffsets() {
        if (viewRect == null) {
            AppLog.log("");
            return null;
        }

        int dx;
        int dy;

        // A page narrower than the screen is centred, e.g. screen 1080, width 800, left 0 gives dx
        // 140.
        if (viewRect.width() < screenWidth) {
            dx = (screenWidth - viewRect.width()) / 2 - viewRect.left;
        } else if (viewRect.left < 0) {
            // A wider page whose right edge is inside the screen is pulled right until that edge
            // meets the screen edge; otherwise it stays.
            int rightEdge = viewRect.width() + viewRect.left;
            dx = screenWidth >= rightEdge ? screenWidth - rightEdge : 0;
        } else {
            // A wider page with a gap on the left, or left exactly 0, is shifted so its left edge
            // sits at 0.
            dx = viewRect.left * -1;
        }

        if (viewRect.height() < screenHeight) {
            dy = (screenHeight - viewRect.height()) / 2 - viewRect.top;
        } else if (viewRect.top < 0) {
            int bottomEdge = viewRect.height() + viewRect.top;
            dy = screenHeight >= bottomEdge ? screenHeight - bottomEdge : 0;
        } else {
            dy = viewRect.top * -1;
        }

        return new PanOffsets(this, dx, dy);
    }

    // Rect Update
    /**
     * Updates destRect (canvas output) and sourceRect (bitmap region)
     * from the current viewRect.  Handles negative left/top by clamping
     * the source to the visible portion of the bitmap.
     */
    final void updateVisibleRects() {
        if (viewRect == null) {
            AppLog.log("");
            return;
        }

        float dstW = viewRect.width();
        float dstH = viewRect.height();

        float srcOffX = 0.0f;
        float srcOffY = 0.0f;
        float dx = viewRect.left;
        float dy = viewRect.top;

        // Clamp horizontal overflow
        if (dx < 0.0f) {
            // The part hidden past the left edge becomes the source offset, so only the visible
            // slice is copied.
            srcOffX = dx * -1.0f;
            dstW = dstW >= screenWidth ? screenWidth - 0.0f : dstW + dx;
            dx = 0.0f;
        }
        // The drawn width never exceeds the screen width.
        if (viewRect.width() > screenWidth) {
            dstW = screenWidth - 0.0f;
        }

        // Clamp vertical overflow
        if (dy < 0.0f) {
            srcOffY = dy * -1.0f;
            dstH = dstH >= screenHeight ? screenHeight - 0.0f : dstH + dy;
            dy = 0.0f;
        }
        if (viewRect.height() > screenHeight) {
            dstH = screenHeight - 0.0f;
        }

        destRect = new Rect((int) dx, (int) dy, (int) (dx + dstW), (int) (dy + dstH));

        // Converts canvas pixels to bitmap pixels, e.g. fitScale 0.5 at zoom 1 maps 100 hidden
        // canvas pixels to 200 bitmap pixels.
        float scale = 1.0f / (fitScale * getScale());
        float sx = srcOffX * scale;
        float sy = srcOffY * scale;

        sourceRect = new Rect((int) sx, (int) sy, (int) (sx + dstW * scale), (int) (sy + dstH * scale));
    }
    // Fit-to-Screen Initial Layout
    /**
     * Computes the initial centred fit rect (full bitmap scaled to fit
     * within the surface).  Returns null and nulls out rects if there
     * is no bitmap.
     */
    private Rect computeFitRect() {
        if (pageBitmap == null) {
            AppLog.log("");
            sourceRect = null;
            destRect = null;
            return null;
        }

        sourceRect = new Rect(0, 0, pageBitmap.getWidth(), pageBitmap.getHeight());

        int dstW = (int) (sourceRect.width() * fitScale);
        int dstH = (int) (sourceRect.height() * fitScale);
        // Centres the scaled bitmap; viewRect is not touched here.
        int dstLeft = (screenWidth - dstW) / 2;
        int dstTop = (screenHeight - dstH) / 2;

        destRect = new Rect(dstLeft, dstTop, dstLeft + dstW, dstTop + dstH);
        return destRect;
    }

    /**
     * Loads the bitmap and scales it to fit the surface, centering it.
     * Called when the surface changes and from reload().
     */
    public void fitToScreen() {
        if (holder == null) {
            return;
        }

        pageBitmap = loadPageBitmap(pageIndex);

        // Without a bitmap or a known surface size, the fit scale falls back to 1 and nothing is
        // laid out.
        if (pageBitmap == null || screenWidth <= 0 || screenHeight <= 0) {
            fitScale = 1.0F;
            drawPage();
            return;
        }

        double prevScale = fitScale;
        // The fit scale is the smaller of the width and height ratios, e.g. bitmap 2000x3000 on
        // 1080x1920 gives 0.54, not 0.64.
        fitScale = (float) screenWidth / pageBitmap.getWidth();

        float scaleH = (float) screenHeight / pageBitmap.getHeight();
        if (fitScale > scaleH) {
            fitScale = scaleH;
        }

        // If already laid out, keep position and rescale
        if (viewRect != null) {
            // Scales the existing rect, position included, by new over old fit scale, measured
            // from the canvas origin.
            double ratio = fitScale / prevScale;
            viewRect = new Rect(
                (int) (viewRect.left * ratio),
                (int) (viewRect.top * ratio),
                (int) (viewRect.right * ratio),
                (int) (ratio * viewRect.bottom)
            );
            updateVisibleRects();
            applyScrollOffset();
            return;
        }

        // Otherwise centre the fit-scaled bitmap
        destRect = computeFitRect();
        if (destRect == null) {
            AppLog.log("");
            viewRect = null;
            return;
        }

        viewRect = new Rect(destRect.left, destRect.top, destRect.right, destRect.bottom);
        drawPage();
    }

    // Zoom in/out

    /**
     * Increments the zoom level by the given delta, up to 4.
     */
    public void zoomIn(float delta) {
        // zoomLevel is kept within 1 to 4; a step past 4 is clipped to 4.
        if (pageBitmap == null || loading || zoomLevel >= 4.0f) {
            return;
        }

        zoomLevel += delta;

        if (zoomLevel >= 4.0f) {
            zoomLevel = 4.0f;
        }
        rescaleAroundRect();
    }

    /**
     * Returns TRUE if any of the given scroll flag is currently set.
     */
    public boolean hasScrollFlag(int flag) {
        // Flags are the bits 1, 2, 4 and 8 set by dragTo; any shared bit returns true.
        return (scrollFlags & flag) > 0;
    }

    /**
     * Captures the current touch x/y relative to viewRect so that
     * subsequent pinchZoomIn/Out calls can anchor the scale at the focal point.
     */
    public boolean captureFocus(int touchX, int touchY) {
        if (pageBitmap == null || viewRect == null || destRect == null || loading) {
            return false;
        }

        // Clamp touch to viewRect bounds
        if (viewRect.left > touchX) {
            touchX = viewRect.left;
        } else if (viewRect.right < touchX) {
            touchX = viewRect.right;
        }

        int relX = touchX - viewRect.left;

        if (viewRect.top > touchY) {
            touchY = viewRect.top;
        } else if (viewRect.bottom < touchY) {
            touchY = viewRect.bottom;
        }

        int relY = touchY - viewRect.top;

        focusRatioX = (float) relX / viewRect.width();
        focusRatioY = (float) relY / viewRect.height();

        // rescalePinch scales from this snapshot, not from the live rect, so repeated pinch calls
        // don't compound.
        gestureRect = new Rect(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
        return true;
    }

    public void zoomInStep() {
        zoomIn(1.0f);
    }

    // Zoom Out
    public void zoomOut(float delta) {
        // zoomLevel never drops below 1; a step past it is clipped to 1.
        if (pageBitmap == null || loading || zoomLevel <= 1.0f) {
            return;
        }

        zoomLevel -= delta;

        if (zoomLevel <= 1.0f) {
            zoomLevel = 1.0f;
        }
        rescaleAroundRect();
    }

    // Scroll Begin
    /**
     * Called on touch-down to record the starting position for scrolling.
     */
    public synchronized boolean beginScroll(int touchX, int touchY) {
        // -1 marks no valid touch-down, so dragTo ignores moves until this call succeeds.
        touchDownY = -1;
        touchDownX = -1;

        if (pageBitmap == null || destRect == null || sourceRect == null || viewRect == null || loading) {
            return false;
        }

        touchDownX = touchX;
        touchDownY = touchY;
        gestureRect = new Rect(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
        return true;
    }

    public void zoomOutStep() {
        zoomOut(1.0f);
    }

    // Pinch Zoom / Scroll / Reset
    /**
     * Applies a pinch-zoom delta during a multi-touch gesture.
     */
    public void pinchZoomIn(float delta) {
        // Only factors above 1 count; the 0.0001 tolerance stops work once the combined scale is
        // at 4.
        if (pageBitmap == null || loading || delta <= 1.0f || getScale() + 0.0001f >= 4.0f) {
            return;
        }

        // Each call replaces pinchScale, so delta is relative to the gesture start, not to the
        // previous call.
        pinchScale = delta;

        if (getScale() > 4.0f) {
            // Caps the combined scale at 4, e.g. zoomLevel 2 with delta 3 gives pinchScale 2.
            pinchScale = 4.0f / zoomLevel;
        }
        rescalePinch();
    }

    // Single-finger scroll during a gesture
    public synchronized void dragTo(int touchX, int touchY) {
        // Cleared on every call, so the flags describe only this move.
        scrollFlags = 0;

        // Panning is skipped whenever zoomLevel is exactly 1, whatever pinchScale is.
        if (zoomLevel == 1.0f) {
            return;
        }
        if (pageBitmap == null || gestureRect == null || touchDownX < 0 || touchDownY < 0) {
            return;
        }

        // Offsets are measured from the touch-down point and applied to gestureRect, not added to
        // the last move.
        int dx = touchX - touchDownX;
        int dy = touchY - touchDownY;

        // Horizontal: if page fits within screen, pin it and detect swipe
        if (gestureRect.width() < screenWidth) {
            if (dx > 0) {
                scrollFlags |= 2;
            } else if (dx < 0) {
                scrollFlags |= 1;
            }
            dx = 0;
        }

        // Vertical: if page fits within screen, pin it
        if (gestureRect.height() < screenHeight) {
            if (dy > 0) {
                scrollFlags |= 4;
            } else if (dy < 0) {
                scrollFlags |= 8;
            }
            dy = 0;
        }

        // Clamp & flag edge arrivals
        if (dx != 0) {
            // Keeps the left edge at or before 0 and the right edge at or past the screen width,
            // flagging the edge reached.
            if (gestureRect.left + dx > 0) {
                dx = gestureRect.left * -1;
                scrollFlags |= 2;
            }
            if (gestureRect.right + dx < screenWidth) {
                dx = screenWidth - gestureRect.right;
                scrollFlags |= 1;
            }
        }

        if (dy != 0) {
            if (gestureRect.top + dy > 0) {
                dy = gestureRect.top * -1;
                scrollFlags |= 4;
            }
            if (gestureRect.bottom + dy < screenHeight) {
                dy = screenHeight - gestureRect.bottom;
                scrollFlags |= 8;
            }
        }

        viewRect = new Rect(gestureRect.left + dx, gestureRect.top + dy,
        		dx + gestureRect.right, dy + gestureRect.bottom);

        updateVisibleRects();
        drawPage();
    }

    public void resetZoom() {
        if (pageBitmap == null || loading) {
            return;
        }

        // Folds the pinch into zoomLevel when the gesture ends, so getScale() is unchanged and
        // pinchScale returns to 1.
        zoomLevel *= pinchScale;
        pinchScale = 1.0f;

        // Back at 1x, the rect snaps to the fit size keeping its top-left, and the fling below
        // re-centres it.
        if (getScale() - 0.0001f <= 1.0f) {
            parent.resultControls.setMode(2);
            Rect fitRect = computeFitRect();

            if (fitRect == null || viewRect == null) {
                AppLog.log("");
                viewRect = null;
                return;
            }

            int left = viewRect.left;
            int top = viewRect.top;
            int right = viewRect.left + fitRect.width();
            int bottom = (viewRect.top + fitRect.height());
            viewRect = new Rect(left, top, right, bottom);
            updateVisibleRects();
            drawPage();
        } else {
            parent.resultControls.setMode(3);
        }
        startFling();
    }

    public void pinchZoomOut(float delta) {
        // Only factors strictly between 0 and 1 count, and only above 1x.
        if (pageBitmap == null || viewRect == null || loading || 0.0f >= delta || delta >= 1.0f
                || getScale() - 0.0001f <= 1.0f) {
            return;
        }

        pinchScale = delta;

        if (getScale() < 1.0f) {
            // Keeps the combined scale at least 1, e.g. zoomLevel 2 with delta 0.3 gives
            // pinchScale 0.5.
            pinchScale = 1.0f / zoomLevel;
        }
        rescalePinch();
    }

    // Animation Control

    /** Stops any in-progress zoom or fling animation immediately. */
    public void stopAnimations() {
        // With no handler yet, the flags are left as they are.
        if (animHandler != null) {
            zooming = false;
            flinging = false;
            animHandler.removeMessages(1);
            animHandler.removeMessages(2);
        }
    }

    // True while a zoom or fling animation is running.
    public boolean isAnimating() {
        return flinging || zooming;
    }

    // Shifts the page back into bounds at once and redraws it.
    public void applyScrollOffset() {
        if (viewRect == null) {
            AppLog.log("");
            return;
        }

        scrollOffset = computeScrollOffsets();
        if (scrollOffset == null) {
            AppLog.log("");
            return;
        }

        if (scrollOffset.offsetX != 0.0f || scrollOffset.offsetY != 0.0f) {
            viewRect = new Rect(viewRect.left + scrollOffset.offsetX, viewRect.top + scrollOffset.offsetY,
                    viewRect.right + scrollOffset.offsetX, viewRect.bottom + scrollOffset.offsetY);
            updateVisibleRects();
        }
        drawPage();
    }
    // Start Fling
    // Starts a fling animation snapping the page back into bounds.
    public void startFling() {
        if (isAnimating()) {
            return;
        }

        scrollOffset = computeScrollOffsets();
        if (scrollOffset == null || (scrollOffset.offsetX == 0.0f && scrollOffset.offsetY == 0.0f)) {
            return;
        }

        // A fresh handler starts its frame count at 0, so the old one is stopped and replaced.
        stopAnimations();
        animHandler = new PanFlingHandler(this);
        flinging = true;
        animHandler.sendEmptyMessage(1);
    }

    // Start Zoom Animation
    // Starts a stepwise zoom-out animation back to zoom level 1.
    public void startZoomAnimation() {
        if (isAnimating()) {
            return;
        }

        // The zoom animation covers the whole distance from the current scale down to 1.
        zoomDelta = getScale() - 1.0f;
        stopAnimations();
        animHandler = new ZoomStepHandler(this);
        zooming = true;
        animHandler.sendEmptyMessage(1);
    }

    public void drawPage() {
        if (holder == null || pageBitmap == null || pageBitmap.getWidth() <= 0 || pageBitmap.getHeight() <= 0
                || sourceRect == null || destRect == null || screenWidth <= 0 || screenHeight <= 0) {
            return;
        }

        // lockCanvas returns null while the surface isn't available; then this frame is skipped.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(pageBitmap, sourceRect, destRect, null);
            holder.unlockCanvasAndPost(canvas);
            setFocusable(false);
        }
    }

    public boolean areActionsVisible() {
        return parent.resultControls.actionsVisible;
    }

    // -- Getters --

    /**
     * Returns the combined scale (discrete zoom * pinch delta).
     */
    public float getScale() {
        // Kept within 1 to 4 by the zoom and pinch clamps.
        return zoomLevel * pinchScale;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    // SurfaceHolder.Callback

    /**
     * Called when the surface size changes.  Updates screen dimensions
     * and re-applies fit-to-screen centring.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        holder = surfaceHolder;

        // The screen size is read from the locked canvas before fitting, since fitToScreen and
        // drawPage need it above 0.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            screenWidth = canvas.getWidth();
            screenHeight = canvas.getHeight();
            holder.unlockCanvasAndPost(canvas);
            fitToScreen();
        }
    }

    /**
     * Called when the surface is first created.  Drops the page bitmap.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        pageBitmap = null;
    }

    /**
     * Called when the surface is destroyed.  Drops the page bitmap.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        pageBitmap = null;
    }
}
