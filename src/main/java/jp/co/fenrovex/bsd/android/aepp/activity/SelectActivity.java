/*
 * Main menu screen: three table rows open image printing, file printing and scanning through their
 * click listeners, and the options menu comes from MenuDialogs. Each onCreate looks up
 * COMPANION_PACKAGE and shows dialog 300 when its versionCode is at least 200, otherwise dialog
 * 400. onActivityResult turns result codes 100 and 200 into the matching error dialogs.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TableRow;

import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;
import jp.co.fenrovex.bsd.android.aepp.common.MenuDialogs;

public class SelectActivity extends Activity {
    /**
     * Package name looked up in onCreate to choose between dialogs 300 and 400.
     */
    static final String COMPANION_PACKAGE = "jp.co.fenrovex.bsd.ad.pixmaprint";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_mode);
        setTitle(getString(R.string.n4_3_app_name) + "  - " + getString(R.string.n2_2_menu) + " -");
        ((TableRow) findViewById(R.id.btnPrintMode_images)).setOnClickListener(new ImageSelectClickListener(this));
        ((TableRow) findViewById(R.id.btnPrintMode_scan_pdf)).setOnClickListener(new FileSelectClickListener(this));
        ((TableRow) findViewById(R.id.btnScanMode)).setOnClickListener(new ScannerSelectClickListener(this));
        boolean newPps = false;
        try {
            // For example, versionCode 250 chooses dialog 300, while 150, or a package that isn't
            // installed, which throws NameNotFoundException and leaves newPps false, chooses 400.
            if (200 <= getPackageManager().getPackageInfo(COMPANION_PACKAGE, 0).versionCode) {
                newPps = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (newPps) {
            showDialog(300);
        } else {
            showDialog(400);
        }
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

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 100:
                // Dialogs 100 and 200 are titled message dialogs from DialogHelper, shown only
                // from onActivityResult.
                dialog = DialogHelper.createTitledDialog(this, getString(R.string.n17_9_app_error), getString(R.string.n17_11_msg_app_error));
                break;
            case 200:
                dialog = DialogHelper.createTitledDialog(this, getString(R.string.n28_2_err_storage), getString(R.string.n28_6_msg_err_storage_access));
                break;
            case 300:
                dialog = new AlertDialog.Builder(this).setMessage(String.format(getString(R.string.n116_1_leading_to_newpps), getString(R.string.n100_2_app_name_full), getString(R.string.n100_2_app_name_full))).setPositiveButton(R.string.n7_18_ok, new NewPpsClickListener(this)).setNegativeButton(R.string.n6_3_cancel, new SelectDialogDismissListener(this)).create();
                // Cancelling is blocked both for the back key and for touches outside, so only the
                // two buttons close dialogs 300 and 400.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            case 400:
                dialog = new AlertDialog.Builder(this).setMessage(String.format(getString(R.string.n116_2_leading_to_newpps_store), getString(R.string.n100_2_app_name_full), getString(R.string.n100_2_app_name_full))).setPositiveButton(R.string.n7_18_ok, new MarketLinkClickListener(this)).setNegativeButton(R.string.n6_3_cancel, new SelectCloseClickListener(this)).create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 without result data is handled: result code 100 shows the app
        // error dialog, 200 the storage error dialog, and any other code nothing.
        if (requestCode == 100 && data == null) {
            switch (resultCode) {
                case 100:
                    showDialog(100);
                    return;
                case 200:
                    showDialog(200);
                    return;
                default:
                    return;
            }
        }
    }

    public void onResume() {
        super.onResume();
        // MenuDialogs state is reset on every resume, including the first one after onCreate.
        MenuDialogs.resetState();
    }
}
