/*
 * Collects the URIs of every selected image and starts the printer screen with them as a JPEG
 * stream.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

/**
 * 印刷ボタン押下時の処理
 */
class PrintButtonListener implements View.OnClickListener {

    final ImageSelectActivity activity;

    PrintButtonListener(final ImageSelectActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // PrinterActivity用パラメータ
        int i;
        // 選択された画像をIntentに載せて次の画面へ
        Intent intent = new Intent(activity, PrinterMainActivity.class);
        intent.setAction("jp.co.fenrovex.bsd.android.aepp.intent.ACTION_SEND_AEPP");

        ArrayList<Uri> uriList = new ArrayList<Uri>();

        // Walks every index in order, so the URIs keep the grid order. With no selection an empty
        // list is still sent.
        for (i = 0; i < activity.imageList.getCount(); i++) {
            if (activity.imageList.isSelected(i)) {
                uriList.add(activity.imageList.getUri(i));
            }
        }

        intent.putParcelableArrayListExtra("jp.co.fenrovex.bsd.android.aepp.intent.EXTRA_STREAM_AEPP", uriList);
        intent.putExtra("params.MIME", "image/jpeg");

        // Request code 5 identifies this launch when the activity's result handler gets the reply.
        activity.startActivityForResult(intent, 5);
    }

}
