/*
 * Zooms the selected page one step out when the minus button of the zoom strip is clicked, under
 * the same conditions as ZoomInClickListener: the gallery exists, the strip is not GONE and the
 * page isn't animating.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
    final ResultControls controller;

    ZoomOutClickListener(ResultControls controller) {
        this.controller = controller;
    }

    /**
     * ズーム状態制御 <br>
     * ZoomControlsの「−」ボタンをクリックした時に呼び出されるイベント。
     *
     * @param v
     *            イベント発生源
     */
    @Override
    public void onClick(View v) {
        PageZoomView selectedPage;

        /* gallery has been created. */
        if (controller.controller.gallery != null) {
            /* ZoomControls is shown. */
            if (controller.zoomControls.getVisibility() != View.GONE) {
                // The Gallery's selected view is taken to be a PageZoomView.
                selectedPage =
                        (PageZoomView) controller.controller.gallery.getSelectedView();
                /* 閲覧画面の拡大縮小動作を制御 */
                if (!selectedPage.isAnimating()) {
                    // Clicks during a running zoom animation are dropped, not queued.
                    selectedPage.zoomOutStep();
                }
            }
        }
    }
}
