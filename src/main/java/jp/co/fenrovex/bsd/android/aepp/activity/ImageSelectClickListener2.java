package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;

/**
 * Any click on the attached view only refreshes the activity's UI.
 */
class ImageSelectClickListener2 implements View.OnClickListener {

    final ImageSelectActivity activity;

    ImageSelectClickListener2(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPromotion();
    }

}
