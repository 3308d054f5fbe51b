/*
 * Lists scanned PDFs and lets the user pick one. Each resume starts a PdfDeleteThread that reports
 * back through a FileSelectHandler and registers a receiver for media-scanner and unmount
 * broadcasts. Each pause unregisters that receiver, cancels thumbnail loading and records the list
 * position. refreshList rebuilds the adapter from fileList, starts thumbnail loading and scrolls
 * either to the remembered position or to the last entry. The remembered position and its restore
 * flag are static, so they carry over to the next instance of the activity within the same
 * process.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;
import jp.co.fenrovex.bsd.android.aepp.common.FileListLoader;
import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;
import jp.co.fenrovex.bsd.android.aepp.common.MenuDialogs;
import jp.co.fenrovex.bsd.android.aepp.common.PdfDeleteThread;
import jp.co.fenrovex.bsd.android.aepp.common.ThumbnailLoader;


public class FileSelectActivity extends Activity {

    FileSelectAdapter fileAdapter;

    ContentResolver resolver;

    int pendingCount;

    int scanCount;

    int lastCount, currentId;

    FileListLoader fileList;

    private TextView emptyText = null;
    
    private ListView listView = null;

    /**
     * Static, so the value survives the activity being recreated; onCreate resets savedPosition to
     * -1 but leaves this flag as it was.
     */
    private static boolean restoreSelection;

    private static int savedPosition;

    ThumbnailLoader thumbnailLoader = null;

    boolean isActive = true;

    boolean needsRefresh = false;

    boolean loading = false;

    boolean refreshed = false;

    boolean initialScroll = true;

    boolean scrolling = false;

    boolean touchDown = false;

    int firstVisible, lastVisible, savedFirst, savedLast;

    BroadcastReceiver scanReceiver = null;
    
    PdfDeleteThread scanThread = null;
    
    AlertDialog progressDialog = null;
    
    Handler callbackHandler;
    
    public FileSelectActivity() {
        // The handler is given this activity and is passed to each PdfDeleteThread started in
        // onResume.
        fileList = new FileListLoader();
        callbackHandler = new FileSelectHandler(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        savedPosition = -1;
        if (savedInstanceState != null) {
            // The key carries the ImageSelectActivity prefix, the same key onSaveInstanceState
            // writes here, so the two must stay in step.
            if (savedInstanceState.containsKey("ImageSelectActivity.current_id")) {
                savedPosition = savedInstanceState.getInt("ImageSelectActivity.current_id");
                restoreSelection = true;
            }
        }

        try {
            // Low space or many work files passes null (all); otherwise 86,400,000 ms (one day).
            // Cleanup failures are ignored so the screen still opens.
            if (MediaFileUtils.needsCleanup()) {
                MediaFileUtils.cleanWorkFiles(null);
            } else {
                MediaFileUtils.cleanWorkFiles((long)86400000);
            }
        } catch (Exception e) {
        }

        setContentView(R.layout.file_select);
        setTitle(getString(R.string.n4_3_app_name) + "  - "
            + getString(R.string.n20_5_select_scanned_pdf) + " -");    
        
        resolver = getContentResolver();

        this.emptyText = (TextView) findViewById(R.id.fileS_txt_nofile);
        this.listView = (ListView) findViewById(R.id.filelist);

        fileAdapter = new FileSelectAdapter(this, this);
        listView.setAdapter(fileAdapter);
        listView.setOnScrollListener(new FileSelectScrollListener(this));
        listView.setOnTouchListener(new FileSelectTouchListener(this));
        listView.setOnItemClickListener(new FileSelectItemClickListener(this));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuDialogs.addMenuItems(this, menu, 1);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog menuAlert = MenuDialogs.createDialog(this, item);
        menuAlert.show();
        return true;
    }

    
    @Override
    public void onPause() {
        super.onPause();

        if (thumbnailLoader != null) {
            thumbnailLoader.cancelLoading();
        }

        // A dialog still showing means loading was interrupted, so the position is dropped (flag
        // 2); otherwise the current position is kept for the next refresh (flag 1).
        if (progressDialog != null) {
            DialogHelper.dismissDialog(progressDialog);
            progressDialog = null;
            saveSelectionState(2);
        } else {
            saveSelectionState(1);
        }

        // Pairs with the registration in onResume; each resume creates a new receiver, so the one
        // unregistered here is the one registered by the last resume.
        unregisterReceiver(scanReceiver);
        
        if (listView != null) {
            listView.removeAllViewsInLayout();
        }
    }

    // 0: no restore, 1: restore the current position, 2: no restore after a cancelled load
    public synchronized void saveSelectionState(int saveFlag) {
        switch (saveFlag) {
            case 0:
                savedPosition = -1;
                restoreSelection = false;
                break;
            case 1:
                savedPosition = currentId;
                restoreSelection = true;
                break;
            case 2:
                savedPosition = -1;
                restoreSelection = false;
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }


    
    @Override
    public void onResume() {
        super.onResume();
        setResult(RESULT_CANCELED, null);
              
        // A previous scan thread still running is asked to stop before the replacement starts;
        // both report to the same handler.
        if (scanThread != null && scanThread.getState() == Thread.State.RUNNABLE) {
            scanThread.requestStop();
        }
        
        scanThread = new PdfDeleteThread(this, callbackHandler);
        scanThread.start();

        scanReceiver = new FileSelectScanReceiver(this);
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media-scanner and unmount broadcasts carry a file: data URI, and an IntentFilter with
        // actions only would not match intents that have data, so the scheme is required.
        filter.addDataScheme("file");

        registerReceiver(scanReceiver, filter);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("ImageSelectActivity.current_id", currentId);
    }

    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // A refresh requested while the window lacked focus waits until focus returns.
        if (needsRefresh && hasFocus && fileAdapter != null) {
            needsRefresh = false;
            fileAdapter.refresh();
        }
    }

    final void refreshList() {
        if (thumbnailLoader != null) {
            thumbnailLoader.cancelLoading();
        }

        emptyText.setText("");
        
        if (fileList.getCount() == 0) {
            emptyText.setText(getString(R.string.n20_4_no_scanned_pdf));
        }
        
        fileAdapter = new FileSelectAdapter(this, this);
        listView.setAdapter(fileAdapter);

        thumbnailLoader = new ThumbnailLoader();
        thumbnailLoader.load(this, fileAdapter, fileList.getNames(), 
            100);
        initialScroll = true;
        
        if (fileList.getCount() > 0) {
            int newPosition = 0;
            // Example: with 5 files, a saved position of 3 restores row 3, while 7, or -1 after a
            // fresh onCreate, selects row 4, the last one.
            if (restoreSelection && (savedPosition >= 0 ) &&
                (savedPosition <= (fileList.getCount() - 1))) {
                newPosition = savedPosition;
            } else {
                newPosition = fileList.getCount() - 1;
            }
            listView.setSelection(newPosition);
        }
        
        // Marks the load finished and clears any pending refresh, so onWindowFocusChanged does not
        // rebuild the list again.
        refreshed = true;
        needsRefresh = false;
        loading = false;
    }

    final void finishWithResult(int result) {
        // The result is set before finish so the calling activity receives it.
        setResult(result, null);
        finish();
    }
}
