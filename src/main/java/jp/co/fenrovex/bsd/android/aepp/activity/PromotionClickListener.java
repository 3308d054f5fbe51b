package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;

/**
 * A click on the promotion area fades it out and hides it.
 */
class PromotionClickListener implements View.OnClickListener {

    final ImageSelectActivity activity;

    PromotionClickListener(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hidePromotion();
    }

}
