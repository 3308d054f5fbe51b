/*
 * Shows device images in a grid for multi-selection before printing. Every resume disables the
 * print button, runs an ImageLoadTask on a background thread behind a cancellable progress dialog,
 * and registers a receiver for media-scanner and unmount broadcasts. refreshGrid rebuilds the
 * adapter from imageList, restores the scroll position and re-marks earlier selections. Selections
 * are kept in a static id-to-name map that saveSelectionState fills on pause and onCreate fills
 * from saved state, and refreshGrid uses once and empties. A promotion area, when the layout has
 * one, fades through AlphaFadeHandler messages that hidePromotion starts.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;
import jp.co.fenrovex.bsd.android.aepp.common.FileListLoader;
import jp.co.fenrovex.bsd.android.aepp.common.MenuDialogs;
import jp.co.fenrovex.bsd.android.aepp.common.ThumbnailLoader;

public class ImageSelectActivity extends Activity {
    
    ImageAdapter gridAdapter;
    ContentResolver resolver;
    
    private GridView gridView;
    
    private TextView emptyText;
    int firstVisible;
    int lastVisible;
    int visibleCount;
    int currentId;
    
    FileListLoader imageList;

    /**
     * Maps image id to file name; static, so selections survive recreation of the activity and the
     * reload between a pause and the next refreshGrid.
     */
    private static HashMap selectedPaths = new HashMap();

    private static int currentIndex;

    /**
     * Static like currentIndex; onCreate resets currentIndex to -1 but not this flag, so a stale
     * true still fails the range check in refreshGrid.
     */
    private static boolean restoreSelection;
    
    private boolean loadingStarted;
    
    /**
     * Set to 1, fully opaque, by hidePromotion just before the fade messages begin.
     */
    float promotionAlpha;
    
    Handler updateHandler;
    
    LinearLayout promotionArea;
    
    ThumbnailLoader thumbnailLoader = null;
    boolean isReady = true;
    private boolean printFinished = false;
    boolean needsRefresh = false;
    boolean loaded = false;
    boolean initialScroll = true;
    boolean scrolling = false;
    int savedFirst;
    int savedLast;
    int selectedCount;
    
    BroadcastReceiver scanReceiver = null;
    
    AlertDialog progressDialog = null;
    
    TextView selectedCountText;
    
    ImageView selectedImageView;
    
    Button printButton;

    public ImageSelectActivity() {
        imageList = new FileListLoader();
    }
    
    final void hidePromotion() {
        if (promotionArea != null) {
            // loadingStarted keeps a second call from starting another fade; onCreate clears it
            // only when the promotion area exists.
            if (loadingStarted == false) {
                if (promotionArea.getVisibility() != View.GONE) {
                    loadingStarted = true;
                    promotionAlpha = 1f;
                    updateHandler = new AlphaFadeHandler(this);
                    // Starts the fade by posting message 1 to a new handler created with this
                    // activity.
                    updateHandler.sendEmptyMessage(1);
                }
            }
        }
    }
    
    final void showProgress() {
        
        String msg = getString(R.string.n24_3_msg_processing);
        // The load runs on its own thread so the cancellable progress dialog stays responsive;
        // onPause treats a dialog still showing as an interrupted load.
        progressDialog = DialogHelper.createProgressDialog(this, msg, true);
        progressDialog.setOnCancelListener(new ImageSelectCancelListener(this));
        progressDialog.show();
        
        new Thread(new ImageLoadTask(this)).start();
    }

    final void finishWithResult(int result) {
        setResult(result, null);
        finish();
    }


    final void refreshGrid() {

        if (thumbnailLoader != null) {
            thumbnailLoader.cancelLoading();
        }

        emptyText.setText("");
        if (imageList.getCount() == 0) {
            emptyText.setText(getString(R.string.n7_17_no_image));
        }

        gridAdapter = new ImageAdapter(this, this);
        gridView.setAdapter(gridAdapter);

        thumbnailLoader = new ThumbnailLoader();
        thumbnailLoader.load(this, gridAdapter, imageList.getNames(), 200);
        // The next scroll report (the new adapter's layout) hands the visible range to the new
        // loader, which caches only the thumbnails it is asked for.
        initialScroll = true;


        if (imageList.getCount() > 0)
        {
            int newPosition = 0;
            // Example: with 10 images, a remembered index of 4 restores position 4, while -1 or 12
            // scrolls to index 9, the last image.
            if (restoreSelection && (currentIndex >= 0) &&
                (currentIndex <= (imageList.getCount() - 1))) {
                newPosition = currentIndex;
            } else {
                newPosition = imageList.getCount() - 1;
            }
            gridView.setSelection(newPosition);
        }

        selectedCount = 0;

        // After a print job reports finish_printing, earlier selections are not re-marked and the
        // grid starts with nothing selected.
        if (!this.printFinished) {
            if (selectedPaths.size() > 0) {
                for (int i = 0; i < imageList.getCount(); i++) {
                    // A row is re-selected only when both id and file name match the saved entry,
                    // so an id that now points at a different file stays unselected.
                    String selected = (String)selectedPaths.get(imageList.getId(i));

                    if ((selected != null) && selected.equals(imageList.getName(i))) {
                        imageList.setSelected(i, true);
                        selectedCount = selectedCount + 1;
                    }
                }
                // The map is emptied once applied, so a later refresh without a fresh save selects
                // nothing from it.
                selectedPaths.clear();
            }
        }
        // The print flag affects only the first refresh after onActivityResult.
        printFinished = false;

        // The label text is set even while hidden, so it is current when shown; the print button
        // is enabled only with at least one selection.
        if (selectedCount == 0) {
            selectedCountText.setVisibility(View.INVISIBLE);
            selectedImageView.setVisibility(View.INVISIBLE);
            selectedCountText.setText(String.format(getString(R.string.n3_3_images), selectedCount));
            printButton.setEnabled(false);
        } else {
            selectedCountText.setVisibility(View.VISIBLE);
            selectedImageView.setVisibility(View.VISIBLE);
            selectedCountText.setText(String.format(getString(R.string.n3_3_images), selectedCount));
            printButton.setEnabled(true);
        }

        loaded = true;
        needsRefresh = false;
    }

    // 0: no restore, 1: restore the current position, 2: no restore after a cancelled load
    public synchronized void saveSelectionState(int saveFlag) {
        // The selected id-to-name pairs are saved for every flag; only the position handling
        // differs between flags.
        selectedPaths.clear();

        
            for (int i = 0; i < imageList.getCount(); i++) {
                if (imageList.isSelected(i)) {
                    selectedPaths.put(imageList.getId(i), imageList.getName(i));
                }
            }
        
        switch (saveFlag) {
            case 0:
                currentIndex = -1;
                restoreSelection = false;
                break;
            case 1:
                currentIndex = currentId;
                restoreSelection = true;
                break;
            case 2:
                currentIndex = -1;
                restoreSelection = false;
                break;
        }
    }

    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        int keyCode;

        result = true;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            keyCode = event.getKeyCode();

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // With images selected, Back opens dialog 1 (the clear dialog from
                    // onCreateDialog) and the key is consumed instead of leaving the screen.
                    if (selectedCount > 0) {
                        showDialog(1);
                    } else {
                        result = super.dispatchKeyEvent(event);
                    }
                    break;
                default:
                    result = super.dispatchKeyEvent(event);
                    break;
            }

        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.printFinished = false;

        switch (requestCode) {
            case 5:
                if ((resultCode == RESULT_OK) && (data != null)) {
                    // onActivityResult runs before onResume, so this flag is set before onResume
                    // starts the next load.
                    this.printFinished = data.getBooleanExtra("finish_printing", false);
                }
                break;
            default:
                break;
        }

    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentIndex = -1;

        // The static map may hold entries from a previous instance; they are dropped and rebuilt
        // only from this activity's saved state.
        selectedPaths.clear();

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ImageSelectActivity.select_flag.id")
                && savedInstanceState.containsKey("ImageSelectActivity.select_flag.path")) {
                ArrayList<Integer> selectedIds = savedInstanceState.getIntegerArrayList("ImageSelectActivity.select_flag.id");
                ArrayList<String> selectedNames = savedInstanceState.getStringArrayList("ImageSelectActivity.select_flag.path");

                // The two lists are parallel; a length mismatch discards them all rather than pair
                // ids with the wrong names.
                if (selectedIds.size() == selectedNames.size()) {
                    for (int i = 0; i < selectedIds.size(); i++)
                        selectedPaths.put(selectedIds.get(i), selectedNames.get(i));
                }
            }

            if (savedInstanceState.containsKey("ImageSelectActivity.current_id")) {
                currentIndex = savedInstanceState.getInt("ImageSelectActivity.current_id");
                restoreSelection = true;
            }
        }

        setContentView(R.layout.image_select);

        setTitle(getString(R.string.n4_3_app_name) + "  - "
            + getString(R.string.n3_2_select_images) + " -");


        resolver = getContentResolver();

        gridView = (GridView) findViewById(R.id.imgS_GridView);

        emptyText = (TextView) findViewById(R.id.imgS_txt_noimg);
        selectedCountText = (TextView) findViewById(R.id.imgS_num_select);
        selectedImageView = (ImageView) findViewById(R.id.imgS_select_pic);
        printButton = (Button) findViewById(R.id.imgS_btn_print);
        promotionArea = null;

        // The promotion area is optional in the layout; when it is absent, promotionArea stays
        // null and hidePromotion does nothing.
        try {
            promotionArea = (LinearLayout) findViewById(R.id.area_promotion);
            if (promotionArea != null) {
                promotionArea.setOnClickListener(new PromotionClickListener(this));
                promotionArea.setVisibility(View.VISIBLE);
                loadingStarted = false;
            }
        } catch (Exception e) {
        }

        gridAdapter = new ImageAdapter(this, this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnScrollListener(new ImageSelectScrollListener(this));
        gridView.setOnItemLongClickListener(new ImageSelectLongClickListener(this));
        gridView.setOnItemClickListener(new ImageSelectItemClickListener(this));
        printButton.setOnClickListener(new PrintButtonListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int dialog) {
        Dialog result = null;


        switch (dialog) {
            case 0:
                // Dialog 0 is the selection-limit dialog for JPEG images; unknown ids return null.
                result = DialogHelper.createNumberLimitDialog(this,
                    "image/jpeg");
                break;
            case 1:
                result = DialogHelper.createClearDialog(this);
                break;
            default:
                break;
        }

        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuDialogs.addMenuItems(this, menu, 3);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog menuAlert = MenuDialogs.createDialog(this, item);

        switch (item.getItemId()) {
            // Only menu item 2 gets a dismiss listener on its dialog; other items just show
            // theirs.
            case 2:
                menuAlert.setOnDismissListener(new ImageSelectDismissListener(this));
                break;
            default:
                break;
        }

        menuAlert.show();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (thumbnailLoader != null) {
            thumbnailLoader.cancelLoading();
        }

        // An open progress dialog means the load did not finish, so the position is dropped;
        // saveSelectionState still records the selections in both cases.
        if(progressDialog != null) {
            DialogHelper.dismissDialog(progressDialog);
            progressDialog = null;
            saveSelectionState(2);
        } else {
            saveSelectionState(1);
        }

        unregisterReceiver(scanReceiver);
        
        if (updateHandler != null) {
            // Removing messages 1 and 2 stops the fade after pause. Hiding the area then keeps
            // hidePromotion from restarting it.
            updateHandler.removeMessages(1);
            updateHandler.removeMessages(2);
        }
        if (promotionArea != null) {
            promotionArea.setVisibility(View.GONE);
        }

        if (gridView != null) {
            gridView.removeAllViewsInLayout();
            gridView.invalidate();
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
        
        // Printing stays disabled until refreshGrid has counted the restored selections.
        this.printButton.setEnabled(false);
        showProgress();
                
        scanReceiver = new ImageSelectScanReceiver(this);
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Scanner and unmount broadcasts carry file: URIs, so the filter needs the scheme to match
        // them; onPause unregisters this receiver.
        filter.addDataScheme("file");
        
        registerReceiver(scanReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Selections are written only when some exist, as two parallel lists in imageList order;
        // onCreate needs both keys to restore them.
        if (selectedCount > 0) {
            ArrayList<Integer> selectedIds = new ArrayList<Integer>();
            ArrayList<String> selectedNames = new ArrayList<String>();

            for (int i = 0; i < imageList.getCount(); i++) {
                if (imageList.isSelected(i)) {
                    selectedIds.add(imageList.getId(i));
                    selectedNames.add(imageList.getName(i));
                }
            }

            outState.putIntegerArrayList("ImageSelectActivity.select_flag.id",
                selectedIds);
            outState.putStringArrayList("ImageSelectActivity.select_flag.path",
                selectedNames);
        }

        // Same key that FileSelectActivity uses; onCreate reads it back into currentIndex.
        outState.putInt("ImageSelectActivity.current_id", currentId);
    }

    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // A refresh requested while the window was unfocused waits until focus returns.
        if (needsRefresh && hasFocus && gridAdapter != null) {
            needsRefresh = false;
            gridAdapter.refresh();
        }
    }
}
