/*
 * Shows the scan settings for the stored scanner and runs scan jobs against it. onCreate loads the
 * option strings and the stored scanner into scanParams and printerData, starts and binds
 * ScanService, then builds the handler, the DialogManager and the button listeners. onResume
 * rebuilds the settings list from the scanner's duplex type each time the screen returns.
 * startScan checks the settings, Wi-Fi and BusyFlag before starting a ScanPollingThread, and
 * progress and errors travel as bare integer codes through sendHandlerMessage to
 * ScanMessageHandler. The per-job fields (imagePaths, outputPath, pageCount and the job values in
 * scanParams) are cleared by resetScanState and read by showResults, and most fields are
 * package-private so the helper listeners and threads built with this activity can reach them.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.BusyFlag;
import jp.co.fenrovex.bsd.android.aepp.common.DialogManager;
import jp.co.fenrovex.bsd.android.aepp.common.MenuDialogs;
import jp.co.fenrovex.bsd.android.aepp.common.NetworkChecker;
import jp.co.fenrovex.bsd.android.aepp.common.SettingListAdapter;
import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;
import jp.co.fenrovex.bsd.android.aepp.network.BJNPData;
import jp.co.fenrovex.bsd.android.aepp.network.PrinterMessage;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanParams;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanService;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanServiceInterface;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanStatus;

public class ScannerMainActivity extends Activity implements PrinterMessage {
    Handler handler;
    SettingListAdapter settingListAdapter;
    private Intent serviceIntent;
    ScanServiceInterface scanService;
    /**
     * Raw list of saved file paths; showResults copies it into a String[], so every entry must be
     * a String.
     */
    ArrayList imagePaths = new ArrayList();
    /**
     * When non-null, showResults opens the PDF viewer with this path; when null, it opens the
     * image viewer instead.
     */
    String outputPath = null;
    /**
     * Copied into scanParams.setBorderless by resetScanState, so it must hold the wanted value
     * before startScan is called with keepPages false.
     */
    boolean pdfMode = false;
    /**
     * Cleared by startScan whenever no scan thread is RUNNABLE, before the settings, Wi-Fi and
     * busy checks run.
     */
    boolean stopRequested = false;
    ScanStatus scanStatus = null;
    int pageCount = 0;
    /**
     * startScan starts a new thread only when this is null or its state is not RUNNABLE.
     */
    private ScanPollingThread scanThread = null;
    DialogManager dialogs = null;
    ScanSaveThread saveThread = null;
    boolean retryPending = false;
    ScanParams scanParams = new ScanParams();
    BJNPData printerData = new BJNPData();
    /**
     * Built during field initialisation, before onCreate binds it to ScanService; onDestroy
     * unbinds this same object.
     */
    private ServiceConnection scannerConnection = new ScannerServiceConnection(this);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_scan);
        setTitle(getString(R.string.n4_3_app_name) + "  - " + getString(R.string.n23_1_scan_setting) + " -");
        // Settings are loaded first because loadScannerSettings below is handed this same scanParams
        // object.
        this.scanParams.loadStringArrays(this);
        // Missing storage directories show dialog 6, which can't be cancelled and whose OK button
        // goes to ExitActivityListener; the stored scanner is not loaded in that case.
        if (!StoragePaths.hasRequiredDirs()) {
            showDialog(6);
        } else if (!this.printerData.loadScannerSettings(this, this.scanParams)) {
            // Dialog 0 prompts the user to pick a scanner. It appears only when storage is
            // reachable and loadScannerSettings returns false.
            showDialog(0);
        }
        // The service is started as well as bound, so it keeps running after an unbind until
        // stopService is called; onDestroy undoes both calls together.
        this.serviceIntent = new Intent(this, ScanService.class);
        startService(this.serviceIntent);
        bindService(this.serviceIntent, this.scannerConnection, BIND_AUTO_CREATE);
        // The handler must exist before sendHandlerMessage is called. dialogs must exist before
        // onResume calls resume and onConfigurationChanged calls refreshDialogs.
        initHandler();
        setupDialogManager();
        setupButtons();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuDialogs.addMenuItems(this, menu, 1);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens whatever dialog MenuDialogs builds for it, and returning true
        // marks the selection as handled.
        MenuDialogs.createDialog(this, item).show();
        return true;
    }

    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume, so a scanner chosen in SearchActivity and
        // reloaded by onActivityResult appears here without restarting the activity.
        this.settingListAdapter = new SettingListAdapter(this);
        String noneString = getString(R.string.n32_1_none);
        Bitmap image = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_more);
        // The duplex type decides the rows after the scanner row: 0 adds three rows reading none,
        // 1 adds document, color and platen size from scanParams, 2 also adds ADF size, and 3 also
        // adds ADF duplex. Type 3 therefore lists five rows, type 0 four, and any other value only
        // the scanner row.
        int scannerType = this.printerData.getDuplexType();
        String scannerName = this.printerData.getModelName();
        if (scannerName == null) {
            scannerName = noneString;
        }
        this.settingListAdapter.addItem(image, getString(R.string.n23_2_scanner), scannerName);
        switch (scannerType) {
            case 0:
                this.settingListAdapter.addItem(image, getString(R.string.n23_3_document), noneString);
                this.settingListAdapter.addItem(image, getString(R.string.n23_4_color), noneString);
                this.settingListAdapter.addItem(image, getString(R.string.n23_5_size_platen), noneString);
                break;
            case 1:
            case 2:
            case 3:
                this.settingListAdapter.addItem(image, getString(R.string.n23_3_document), this.scanParams.getContentTypeName());
                this.settingListAdapter.addItem(image, getString(R.string.n23_4_color), this.scanParams.getColorModeName());
                this.settingListAdapter.addItem(image, getString(R.string.n23_5_size_platen), this.scanParams.getSizeLabel());
                break;
        }
        switch (scannerType) {
            case 2:
            case 3:
                this.settingListAdapter.addItem(image, getString(R.string.n23_6_size_adf), this.scanParams.getAdfSizeLabel());
                break;
        }
        switch (scannerType) {
            case 3:
                this.settingListAdapter.addItem(image, getString(R.string.n23_7_duplex_adf), this.scanParams.getDuplexLabel());
                break;
        }
        ListView settingList = (ListView) findViewById(R.id.settinglist);
        settingList.setAdapter(this.settingListAdapter);
        settingList.requestFocus();
        settingList.setOnItemClickListener(new ScanMenuItemClickListener(this));
        // Buttons follow the same duplex type, so for type 0 both scan buttons are disabled.
        updateButtons();
        this.dialogs.resume();
    }

    protected void onDestroy() {
        // serviceIntent is set in onCreate just before the bind, so a null value means nothing was
        // bound and both unbind and stop are skipped.
        if (this.serviceIntent != null) {
            unbindService(this.scannerConnection);
            stopService(this.serviceIntent);
        }
        super.onDestroy();
    }

    /**
     * Request code 0 comes from selectScanner. The scanner is reloaded whatever the result code is.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                this.printerData.loadScannerSettings(this, this.scanParams);
                return;
            default:
                return;
        }
    }

    /**
     * Dialogs 1 to 5 are single-choice lists whose checked item is read from scanParams when the
     * dialog is built; 6 is the storage error and 7 the scanner error. Unknown ids return null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return new AlertDialog.Builder(this).setTitle(R.string.n12_4_select_scanner).setMessage(R.string.n12_5_msg_notselect_scan).setPositiveButton(R.string.n7_18_ok, new ConfirmScanListener(this)).setNegativeButton(R.string.n6_3_cancel, new NoOpDialogListener(this)).create();
            case 1:
                return new AlertDialog.Builder(this).setTitle(getString(R.string.n23_3_document)).setSingleChoiceItems(this.scanParams.getTypeNames(), this.scanParams.getContentTypeIndex(), new DocumentTypeChoiceListener(this)).create();
            case 2:
                return new AlertDialog.Builder(this).setTitle(getString(R.string.n23_4_color)).setSingleChoiceItems(this.scanParams.getColorNames(), this.scanParams.getColorModeCode(), new ColorModeChoiceListener(this)).create();
            case 3:
                return new AlertDialog.Builder(this).setTitle(getString(R.string.n23_5_size_platen)).setSingleChoiceItems(this.scanParams.getSizeNames(), this.scanParams.getPaperSizeIndex(), new PlatenSizeChoiceListener(this)).create();
            case 4:
                return new AlertDialog.Builder(this).setTitle(getString(R.string.n23_6_size_adf)).setSingleChoiceItems(this.scanParams.getAdfSizeNames(), this.scanParams.getAdfPaperIndex(), new AdfSizeChoiceListener(this)).create();
            case 5:
                return new AlertDialog.Builder(this).setTitle(getString(R.string.n23_7_duplex_adf)).setSingleChoiceItems(this.scanParams.getDuplexNames(), this.scanParams.getDuplexCode(), new AdfDuplexChoiceListener(this)).create();
            case 6:
                // Not cancelable, so the back key can't dismiss it and the only way out is the OK
                // button with ExitActivityListener.
                return new AlertDialog.Builder(this).setTitle(R.string.n28_2_err_storage).setMessage(R.string.n28_6_msg_err_storage_access).setCancelable(false).setPositiveButton(R.string.n7_18_ok, new ExitActivityListener(this)).create();
            case 7:
                return new AlertDialog.Builder(this).setTitle(R.string.n14_2_error_select_scanner).setMessage(R.string.n14_3_msg_cant_set_scanner).setPositiveButton(R.string.n7_18_ok, new DismissDialogListener(this)).create();
            default:
                return null;
        }
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                try {
                    // Dropping the managed instance makes the next showDialog for this id call
                    // onCreateDialog again, so the list marks the current scanParams choice; an
                    // IllegalArgumentException from removeDialog is only logged.
                    removeDialog(id);
                    return;
                } catch (IllegalArgumentException e) {
                    AppLog.log(e.toString());
                    return;
                }
            default:
                return;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.dialogs.refreshDialogs();
    }

    /**
     * Pairs with dialogs.resume in onResume.
     */
    public void onPause() {
        super.onPause();
        // The null check covers a pause before setupDialogManager has run, and dialogs are
        // suspended only when one is on screen.
        if (this.dialogs != null && this.dialogs.isAnyDialogShowing()) {
            this.dialogs.suspend();
        }
    }

    /**
     * SearchActivity reads force_search and type_search in its onCreate, where type 1 puts it in
     * scanner mode; request code 0 brings control back to onActivityResult, which reloads the
     * scanner.
     */
    void selectScanner(boolean forceSearch) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("force_search", forceSearch);
        intent.putExtra("type_search", 1);
        startActivityForResult(intent, 0);
    }

    void startSave() {
        // Only posts code 2; the save itself is driven by ScanMessageHandler when it receives that
        // code.
        sendHandlerMessage(2);
    }

    final void startScan(boolean keepPages) {
        // A new job starts unless the previous ScanPollingThread reports RUNNABLE; a call made
        // while it runs is ignored and posts no message.
        if (this.scanThread == null || Thread.State.RUNNABLE != this.scanThread.getState()) {
            this.stopRequested = false;
            // With keepPages true, the saved files, output path and page index are kept. With
            // false, resetScanState clears them first.
            if (!keepPages) {
                resetScanState();
            }
            // Checks run in order and each failure posts its own code: 11 when loadScannerSettings
            // fails, 13 without Wi-Fi, 10 when BusyFlag.acquire fails. The flag is tried last, so
            // earlier failures never take it; 6 is posted after the thread starts.
            if (!this.printerData.loadScannerSettings(this, this.scanParams)) {
                sendHandlerMessage(11);
            } else if (!NetworkChecker.isWifiConnected(getApplicationContext())) {
                sendHandlerMessage(13);
            } else if (!BusyFlag.acquire()) {
                sendHandlerMessage(10);
            } else {
                // BusyFlag is held from here on; the thread is started before code 6 is posted, so
                // the handler receives 6 only after a job is actually under way.
                this.scanThread = new ScanPollingThread(this);
                this.scanThread.start();
                sendHandlerMessage(6);
            }
        }
    }

    private void updateButtons() {
        Button buttonImages = (Button) findViewById(R.id.btnScanJpeg);
        Button buttonPreview = (Button) findViewById(R.id.btnScanPDF);
        // Type 0 is the same value for which onResume shows every setting as none; every other
        // value enables both buttons.
        if (this.printerData.getDuplexType() == 0) {
            buttonImages.setEnabled(false);
            buttonPreview.setEnabled(false);
            return;
        }
        buttonImages.setEnabled(true);
        buttonPreview.setEnabled(true);
    }

    private void initHandler() {
        this.handler = new ScanMessageHandler(this);
    }

    void sendHandlerMessage(int what) {
        // Only the what code is sent, with no arguments, so any data the handler needs must
        // already be in the activity's fields.
        this.handler.sendEmptyMessage(what);
    }

    private void setupDialogManager() {
        // The DialogManager is created once here and reused by onResume, onPause and
        // onConfigurationChanged; each dismiss listener is given this activity.
        this.dialogs = new DialogManager(this);
        this.dialogs.setScanDismissListener(new ScanStateDismissListener(this));
        this.dialogs.setMessageDismissListener(new RetryDismissListener(this));
        this.dialogs.setBusyDismissListener(new ScanRestartDismissListener(this));
        this.dialogs.setWaitDismissListener(new ScanCancelDismissListener(this));
    }

    private void setupButtons() {
        ((Button) findViewById(R.id.btnScanJpeg)).setOnClickListener(new ScanJpegClickListener(this));
        ((Button) findViewById(R.id.btnScanPDF)).setOnClickListener(new ScanPdfClickListener(this));
    }

    /**
     * Clears the per-job state (file list, output path, page counter, and the save path and page
     * number in scanParams) and copies pdfMode into scanParams.
     */
    private void resetScanState() {
        this.imagePaths.clear();
        this.outputPath = null;
        this.pageCount = 0;
        this.scanParams.setJobName((String) null);
        this.scanParams.setPageIndex(0);
        this.scanParams.setBorderless(this.pdfMode);
    }

    final void showResults() {
        // An empty list means nothing was saved, so no viewer, toast or service is started.
        if (this.imagePaths.size() != 0) {
            Intent intentView;
            // A non-null outputPath opens the PDF viewer with both the output path and the image
            // list; null opens the image viewer with the list alone.
            if (this.outputPath != null) {
                intentView = StoragePaths.createPdfViewerIntent(this, this.outputPath, (String[]) this.imagePaths.toArray(new String[0]), getString(R.string.n26_1_scan_result), "", false, true);
            } else {
                intentView = StoragePaths.createImageViewerIntent(this, (String[]) this.imagePaths.toArray(new String[0]), getString(R.string.n26_1_scan_result), "", false, true);
            }
            // A null viewer intent starts the delete service from StoragePaths instead, and no
            // toast or viewer is shown.
            if (intentView == null) {
                startService(StoragePaths.createDeleteIntent(this));
                return;
            }
            Toast.makeText(this, getString(R.string.n24_18_msg_scan_saved), Toast.LENGTH_LONG).show();
            startActivity(intentView);
        }
    }

    /**
     * The page line is added only when both arguments are above zero, with pageIndex shown
     * plus one. For example, (2, 5) formats 3 and 5, while (0, 5) returns only the processing
     * message.
     */
    final String buildProgressMessage(int pageIndex, int pageTotal) {
        String message = getString(R.string.n24_3_msg_processing);
        if (pageIndex > 0 && pageTotal > 0) {
            message += "\n" + String.format(getString(R.string.n7_21_print_page_total), pageIndex + 1, pageTotal);
        }
        return message;
    }
}
