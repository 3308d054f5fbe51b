/*
 * Opens one of three settings dialogs when a row of the settings list is tapped.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;
import android.widget.AdapterView;

class PreferItemClickListener implements AdapterView.OnItemClickListener {

    final PreferActivity activity;

    PreferItemClickListener(final PreferActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapter, final View view, final int position,
            final long id) {
        // Display dialog on item click
        switch ((int) id) {
            case 0:
                activity.showDialog(1);
                break;
            case 1:
                activity.showDialog(2);
                break;
            case 2:
                activity.showDialog(3);
                break;
        }
    }

}
