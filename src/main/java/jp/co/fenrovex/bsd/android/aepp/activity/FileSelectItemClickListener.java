/*
 * Opens a tapped file list entry in a PDF viewer, building the intent from the entry's name at
 * that position.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;

class FileSelectItemClickListener implements AdapterView.OnItemClickListener {

    final FileSelectActivity activity;

    FileSelectItemClickListener(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {
        String name = activity.fileList.getName(position);

        // The viewer title comes from a string resource; the other arguments are the same for
        // every tap.
        Intent viewIntent = StoragePaths.createPdfViewerIntent(activity,
                name, null,
                activity.getString(R.string.n26_6_viewer_pdf), "", true, true);
        activity.startActivity(viewIntent);
    }

}
