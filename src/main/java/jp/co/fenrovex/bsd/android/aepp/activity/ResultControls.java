/*
 * Manages the two overlays of the result screen, an action bar with an optional print button and a
 * zoom control strip, showing one and hiding the other with one-second alpha fades. setMode picks
 * the target state and rebuilds both fades on every call. Their start alpha depends on how long
 * ago the previous setMode ran, so a quick re-toggle resumes from the partly faded level instead
 * of jumping. The gallery code calls it with modes 1 and 2.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;
import jp.co.fenrovex.bsd.android.aepp.R;

class ResultControls {

    private LinearLayout actionLayout;

    private Button printButton;

    private Animation fadeOutAnimation;

    private Animation fadeInAnimation;

    private boolean showPrintButton;

    final GalleryController controller;

    /**
     * Holds the time of the last setMode call in epoch milliseconds. It is 0 before the first
     * call, which makes the first fades start from their end values.
     */
    private double lastToggleTime;

    /**
     * True while the action bar is the overlay meant to be visible.
     */
    public boolean actionsVisible;

    ZoomControls zoomControls;

    private TextView pageLabel;

    public ResultControls(GalleryController controller, View view,
            boolean showPrintButton) {
        this.controller = controller;
        this.lastToggleTime = 0;

        this.showPrintButton = showPrintButton;

        actionLayout = (LinearLayout) view.findViewById(R.id.ResultActionLayout);
        // The action bar starts visible and the zoom strip hidden, matching actionsVisible set to
        // true.
        actionLayout.setVisibility(View.VISIBLE);
        this.actionsVisible = true;

        printButton = (Button) view.findViewById(R.id.btnPDFPrint);
        // When the print button is not wanted, it is removed from the layout and gets no listener.
        if (this.showPrintButton) {
            printButton.setOnClickListener(new PrintClickListener(this));
        } else {
            printButton.setVisibility(View.GONE);
        }

        zoomControls = (ZoomControls) view.findViewById(R.id.ZoomCtrl);
        zoomControls.setVisibility(View.GONE);
        zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this));
        zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(this));

        /* get page number related views */
        pageLabel = (TextView) view.findViewById(R.id.current_page);
    }

    public Button getPrintButton() {
        return this.printButton;
    }

    private float fadeOutStartAlpha() {
        float result;
        // Gives the seconds elapsed since the last toggle as a double, capped at 1. For example,
        // 400 ms gives 0.4, which is the alpha a fade-in started then would have reached.
        result = (float) ((System.currentTimeMillis() - lastToggleTime) / 1000);
        // 1秒経過ごとに透明化する。
        if (result > 1) {
            // 1.0はAnimation値の最大値。
            result = 1;
        }
        return result;
    }

    private float fadeInStartAlpha() {
        float result;
        // Mirrors fadeOutStartAlpha: 400 ms since the last toggle gives 0.6, the alpha a fade-out
        // started then would still have; after more than one second it starts from 0.
        result = (float) ((System.currentTimeMillis() - lastToggleTime) / 1000);

        // 1秒経過ごとの透明化に加えて不透明化も行う。
        // したがって、fadeOutと同じ時間に0.0に到達するように、
        // すでに透明化した分だけを最大値から減算する。
        if (result > 1) {
            result = 0;
        } else {
            result = 1 - result;
        }
        return result;
    }

    private void showActions() {
        actionLayout.setAnimation(fadeInAnimation);
        actionLayout.setVisibility(View.VISIBLE);
        if (showPrintButton) {
            // The print button follows showPrintButton, so a button switched off at construction
            // stays gone.
            printButton.setVisibility(View.VISIBLE);
        } else {
            printButton.setVisibility(View.GONE);
        }
    }

    private void hideActions() {
        actionLayout.setAnimation(fadeOutAnimation);
        actionLayout.setVisibility(View.GONE);
        // The print button is hidden together with the bar.
        printButton.setVisibility(View.GONE);
    }

    private void showZoom() {
        zoomControls.setAnimation(fadeInAnimation);
        zoomControls.setVisibility(View.VISIBLE);
    }

    private void hideZoom() {
        zoomControls.setAnimation(fadeOutAnimation);
        zoomControls.setVisibility(View.GONE);
    }

    public void setMode(int buttonMode) {
        // Both animations are rebuilt on each call so that their start alpha reflects the time
        // since the previous toggle; fillAfter keeps the final alpha after the fade ends.
        fadeInAnimation = new AlphaAnimation(fadeInStartAlpha(), 1);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setFillAfter(true);

        fadeOutAnimation = new AlphaAnimation(fadeOutStartAlpha(), 0);
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setFillAfter(true);

        // Mode 2 forces the action bar and mode 3 forces the zoom strip; any other value toggles
        // between them. The forcing modes change nothing when their target is already showing.
        if (buttonMode == 2) {
            // Show Actions
            if (actionLayout.getVisibility() == View.GONE) {
                showActions();
                hideZoom();
            }
            this.actionsVisible = true;
        } else if (buttonMode == 3) {
            if (zoomControls.getVisibility() == View.GONE) {
                hideActions();
                showZoom();
            }
            this.actionsVisible = false;
        } else {
            if (actionLayout.getVisibility() == View.GONE) {
                showActions();
                hideZoom();
                this.actionsVisible = true;
            } else {
                hideActions();
                showZoom();
                this.actionsVisible = false;
            }
        }
        // This is updated on every call, even when nothing switched, and it sets the start alpha
        // of the next fades.
        this.lastToggleTime = System.currentTimeMillis();
    }

    public void setPageText(String text) {
        pageLabel.setText(text);
    }
}
