/*
 * Shows the stored printer or scanner and searches the network for another one. The type_search
 * extra picks the mode (1 is scanner, anything else printer), which decides what onCreate loads
 * and which strings the dialogs use; onCreate also starts and binds SearchService. Without
 * force_search it runs startFetch, which checks the stored device online in an OnlineCheckThread,
 * while startDetect runs network detection in a SearchListThread. Both threads report through the
 * shared SearchMessageHandler, which is paused and resumed with the activity, and both need
 * BusyFlag.acquire, falling back to dialog 7 when it fails. foundPrinters feeds the selection
 * dialog 4 built by createSelectDialog.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.BusyFlag;
import jp.co.fenrovex.bsd.android.aepp.common.MenuDialogs;
import jp.co.fenrovex.bsd.android.aepp.common.NetworkChecker;
import jp.co.fenrovex.bsd.android.aepp.network.BJNPData;
import jp.co.fenrovex.bsd.android.aepp.network.search.ISearchService;
import jp.co.fenrovex.bsd.android.aepp.network.search.SearchService;

public class SearchActivity extends Activity {
    AlertDialog printerDialog;
    boolean forceSearch = false;
    int searchType = 0;
    ISearchService searchService = null;
    /**
     * Created at field initialisation and handed to both worker threads; onPause and onResume
     * pause and resume it.
     */
    private SearchMessageHandler controller = new SearchMessageHandler(this);
    private Intent serviceIntent = null;
    /**
     * Raw list read by createSelectDialog, which casts each entry to BJNPData, so only BJNPData
     * objects may be added.
     */
    ArrayList foundPrinters = new ArrayList();
    BJNPData printerData = new BJNPData();
    private TextView statusText = null;
    private TextView nameText = null;
    private TextView ipText = null;
    private TextView macText = null;
    /**
     * Set by createSelectDialog: true when one of the found devices has the stored MAC address.
     */
    boolean selectedFound = false;
    private SearchListThread detectThread = null;
    private OnlineCheckThread fetchThread = null;
    private ServiceConnection searchConnection = new SearchServiceConnection(this);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        Intent src = getIntent();
        this.forceSearch = src.getBooleanExtra("force_search", false);
        this.searchType = src.getIntExtra("type_search", 0);
        // Scanner mode loads the stored scanner with null parameters, unlike ScannerMainActivity,
        // which passes its own ScanParams.
        if (this.searchType == 1) {
            this.printerData.loadScannerSettings(this, null);
        } else {
            this.printerData.loadPrinter(this);
        }
        String title = getString(R.string.n4_3_app_name);
        if (this.searchType == 1) {
            setTitle(title + "  - " + getString(R.string.n12_1_scanner_info) + " -");
        } else {
            setTitle(title + "  - " + getString(R.string.n10_1_printer_info) + " -");
        }
        this.statusText = (TextView) findViewById(R.id.printer_status_txt);
        this.nameText = (TextView) findViewById(R.id.printer_name_txt);
        this.ipText = (TextView) findViewById(R.id.printer_ip_txt);
        this.macText = (TextView) findViewById(R.id.printer_mac_txt);
        this.serviceIntent = new Intent(this, SearchService.class);
        startService(this.serviceIntent);
        bindService(this.serviceIntent, this.searchConnection, BIND_AUTO_CREATE);
        ((Button) findViewById(R.id.btnSearch)).setOnClickListener(new SearchButtonClickListener(this));
        // force_search with Wi-Fi shows dialog 2 and the stored device as offline; without Wi-Fi
        // it shows dialog 8 and leaves the text fields as laid out. Without force_search,
        // startFetch decides what appears.
        if (this.forceSearch) {
            if (NetworkChecker.isWifiConnected(getApplicationContext())) {
                showDialog(2);
                showStoredDevice(false);
            } else {
                showDialog(8);
            }
        } else {
            startFetch();
        }
        // RESULT_OK is set on every creation; ScannerMainActivity reloads the scanner whatever the
        // result code is.
        setResult(RESULT_OK);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onPause() {
        super.onPause();
        this.controller.pause();
    }

    protected void onResume() {
        super.onResume();
        this.controller.resume();
    }

    protected void onDestroy() {
        // Only a finishing activity unbinds and stops the service; clearing serviceIntent makes a
        // second pass skip both calls.
        if (isFinishing() && this.serviceIntent != null) {
            unbindService(this.searchConnection);
            stopService(this.serviceIntent);
            this.serviceIntent = null;
        }
        super.onDestroy();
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
        MenuDialogs.createDialog(this, item).show();
        return true;
    }

    /**
     * One row per found device, formatted as model name and IP in brackets; the row whose MAC
     * equals the stored MAC is checked, and if several match the last one wins. Example: three
     * devices with the stored MAC on the second give row 1 checked and selectedFound true; with no
     * match selectedIndex stays -1 and selectedFound false.
     */
    private AlertDialog createSelectDialog(Context context, int titleStrId, int messageStrId) {
        String[] items = new String[this.foundPrinters.size()];
        String printerMac = this.printerData.getMacAddress();
        // Reset on each build so a match from an earlier list never carries over.
        this.selectedFound = false;
        int selectedIndex = -1;
        for (int i = 0; i < this.foundPrinters.size(); i++) {
            items[i] = ((BJNPData) this.foundPrinters.get(i)).getModelName() + " (" + ((BJNPData) this.foundPrinters.get(i)).getIpAddress() + ")";
            if (((BJNPData) this.foundPrinters.get(i)).getMacAddress().equals(printerMac)) {
                this.selectedFound = true;
                selectedIndex = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleStrId);
        builder.setOnCancelListener(new SearchRetryCancelListener(this));
        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_printer_dialog, null);
        builder.setView(layout);
        CheckBox checkBothScanner = (CheckBox) layout.findViewById(R.id.checkBoth);
        checkBothScanner.setText(messageStrId);
        // The checkbox starts from the value stored in printerData, and the same CheckBox object
        // is passed to the list's item click listener.
        checkBothScanner.setChecked(this.printerData.getCheckBoth(getBaseContext()));
        checkBothScanner.setOnClickListener(new CheckBoxClickListener(this, checkBothScanner));
        ListView selectPrinter = (ListView) layout.findViewById(R.id.selectPrinter);
        selectPrinter.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, items));
        selectPrinter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        selectPrinter.setItemChecked(selectedIndex, true);
        selectPrinter.setOnItemClickListener(new SearchItemClickListener(this, checkBothScanner));
        // The dialog is also kept in printerDialog so code outside this method can reach it.
        this.printerDialog = builder.create();
        return this.printerDialog;
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 4:
                try {
                    // Removing dialog 4 here makes the next showDialog(4) rebuild the list from
                    // the current foundPrinters; a failing removeDialog is only logged.
                    removeDialog(4);
                    return;
                } catch (IllegalArgumentException e) {
                    AppLog.log(e.toString());
                    return;
                }
            default:
                return;
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        ProgressDialog progress;
        // Printer strings are the defaults; scanner mode swaps all four.
        int title = R.string.n11_1_detect_printer;
        int message = R.string.n11_2_msg_printer_search;
        int msgNotFound = R.string.n13_1_msg_not_found_printer;
        int msgMulti = R.string.n11_5_msg_set_scanner_too;
        if (this.searchType == 1) {
            title = R.string.n12_2_detect_scanner;
            message = R.string.n12_3_msg_scanner_search;
            msgNotFound = R.string.n14_1_msg_not_found_scanner;
            msgMulti = R.string.n12_6_msg_set_printer_too;
        }
        switch (id) {
            // Dialogs 1 and 5 are built the same way as non-cancelable wait dialogs; startDetect
            // shows 1 and startFetch shows 5.
            case 1:
                progress = new ProgressDialog(this);
                dlg = progress;
                progress.setTitle(title);
                progress.setMessage(getString(R.string.n13_4_msg_wait));
                progress.setIndeterminate(false);
                progress.setCancelable(false);
                break;
            case 2:
                dlg = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.n7_18_ok, new SearchOkClickListener(this)).create();
                break;
            case 3:
                dlg = new AlertDialog.Builder(this).setTitle(title).setMessage(msgNotFound).setOnCancelListener(new SearchDismissCancelListener(this)).setPositiveButton(R.string.n7_18_ok, new SearchDismissClickListener(this)).create();
                break;
            case 4:
                dlg = createSelectDialog(this, title, msgMulti);
                break;
            case 5:
                progress = new ProgressDialog(this);
                dlg = progress;
                progress.setTitle(title);
                progress.setMessage(getString(R.string.n13_4_msg_wait));
                progress.setIndeterminate(false);
                progress.setCancelable(false);
                break;
            case 6:
                dlg = new AlertDialog.Builder(this).setTitle(title).setMessage(R.string.n11_6_msg_not_sup_scan).setOnCancelListener(new SearchShowCancelListener(this)).setPositiveButton(R.string.n7_18_ok, new SearchShowClickListener(this)).create();
                break;
            case 7:
                dlg = new AlertDialog.Builder(this).setTitle(title).setMessage(R.string.n17_10_msg_used).setOnCancelListener(new SearchHideCancelListener(this)).setPositiveButton(R.string.n7_18_ok, new SearchHideClickListener(this)).create();
                break;
            case 8:
                dlg = new AlertDialog.Builder(this).setTitle(R.string.n5_7_title_wifi).setMessage(R.string.n5_8_msg_wifi).setOnCancelListener(new SearchExitCancelListener(this)).setPositiveButton(R.string.n7_18_ok, new SearchNoClickListener(this)).create();
                break;
        }
        // Unknown ids leave dlg null, so null is returned.
        return dlg;
    }

    private void startFetch() {
        // A call while the fetch thread is RUNNABLE does nothing.
        if (this.fetchThread == null || Thread.State.RUNNABLE != this.fetchThread.getState()) {
            // With Wi-Fi and the flag free, dialog 5 is shown and the online check runs with the
            // stored device's getSelphyType value; with the flag taken, dialog 7 appears. Without
            // Wi-Fi no check runs and the stored device is shown as offline.
            if (NetworkChecker.isWifiConnected(getApplicationContext())) {
                if (BusyFlag.acquire()) {
                    showDialog(5);
                    this.fetchThread = new OnlineCheckThread(this, this.controller, this.printerData.getSelphyType());
                    this.fetchThread.start();
                    return;
                }
                showDialog(7);
                return;
            }
            showStoredDevice(false);
        }
    }

    final void startDetect() {
        if (this.detectThread == null || Thread.State.RUNNABLE != this.detectThread.getState()) {
            // Unlike startFetch, detection does not test Wi-Fi first; the busy flag alone decides
            // between dialog 1 with a new SearchListThread and dialog 7.
            if (BusyFlag.acquire()) {
                showDialog(1);
                this.detectThread = new SearchListThread(this, this.controller);
                this.detectThread.start();
                return;
            }
            showDialog(7);
        }
    }

    /**
     * Scanner mode tests isScanConfigured and printer mode tests isConfigured. With no stored
     * device, all four fields read "none". A leading space is added to every field except the name.
     */
    final void showStoredDevice(boolean isOnline) {
        if (this.searchType == 1) {
            if (this.printerData.isScanConfigured()) {
                String status;
                if (isOnline) {
                    status = getString(R.string.n10_8_online);
                } else {
                    status = getString(R.string.n10_9_offline);
                }
                this.nameText.setText(this.printerData.getModelName());
                this.statusText.setText(" " + status);
                this.ipText.setText(" " + this.printerData.getIpAddress());
                this.macText.setText(" " + this.printerData.getMacAddress());
                return;
            }
            this.nameText.setText(getString(R.string.n32_1_none));
            this.statusText.setText(" " + getString(R.string.n32_1_none));
            this.ipText.setText(" " + getString(R.string.n32_1_none));
            this.macText.setText(" " + getString(R.string.n32_1_none));
        } else if (this.printerData.isConfigured()) {
            if (isOnline) {
                this.statusText.setText(" " + getString(R.string.n10_8_online));
            } else {
                this.statusText.setText(" " + getString(R.string.n10_9_offline));
            }
            this.nameText.setText(this.printerData.getModelName());
            this.ipText.setText(" " + this.printerData.getIpAddress());
            this.macText.setText(" " + this.printerData.getMacAddress());
        } else {
            this.nameText.setText(getString(R.string.n32_1_none));
            this.statusText.setText(" " + getString(R.string.n32_1_none));
            this.ipText.setText(" " + getString(R.string.n32_1_none));
            this.macText.setText(" " + getString(R.string.n32_1_none));
        }
    }
}
