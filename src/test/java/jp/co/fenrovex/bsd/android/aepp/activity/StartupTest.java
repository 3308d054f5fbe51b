/*
 * Checks the start-up chain. The launcher activity found in the manifest shows the EULA on first
 * run, and accepting stores a flag and moves on to SplashActivity. The splash opens SelectActivity
 * after a delay or on a touch release. SelectActivity starts its screens for a result, turns
 * result codes into error dialogs, offers About, and shows one of two dialogs at start depending
 * on whether the companion package is installed. Screens are made with SearchTest.start and closed
 * by its closeScreens.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Build-and-start jobs: EULA, splash, mode menu, About. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    static final String COMPANION = SelectActivity.COMPANION_PACKAGE;

    /** Resolves the launcher intent through the package manager, as a tap on the icon does. */
    static Activity launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Resolving through the package manager follows the manifest instead of naming a class,
        // and exactly one launcher activity must match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        main.setClassName(ctx, found.get(0).activityInfo.name);
        // Loads the resolved class by name so SearchTest.start can build it; this fails if it is
        // not an Activity.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return SearchTest.start(cls, main);
    }

    @After
    public void tearDown() {
        SearchTest.closeScreens();
    }

    /**
     * Each call takes one started intent off the queue, and returns null when none is left.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsEulaAndDeclineFinishes() throws Exception {
        Activity eula = launch();
        String text = ((TextView) eula.findViewById(R.id.text_eula)).getText().toString();
        // The EULA text must really be loaded: more than 20 characters after trimming.
        assertTrue(text.trim().length() > 20);
        assertTrue(eula.findViewById(R.id.eula_btn_accept).isEnabled());
        eula.findViewById(R.id.eula_btn_refuse).performClick();
        assertTrue(eula.isFinishing());
        assertNull(next(eula));
    }

    @Test
    public void acceptGoesToSplashAndLaterLaunchSkipsEula() throws Exception {
        Activity eula = launch();
        eula.findViewById(R.id.eula_btn_accept).performClick();
        // The acceptance is stored in the "eula" preferences, and that flag is what the second
        // launch checks.
        assertTrue(eula.getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
        assertEquals(SplashActivity.class.getName(), next(eula).getComponent().getClassName());
        assertTrue(eula.isFinishing());

        Activity again = launch();
        // The second launch shows no EULA layout and goes straight on to the splash.
        assertNull(again.findViewById(R.id.text_eula));
        assertEquals(SplashActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void splashOpensModeMenuAfterTwoSecondsOrOnRelease() {
        SplashActivity splash = SearchTest.start(SplashActivity.class, null);
        // After 1900 ms nothing has happened; the extra 200 ms below, 2100 ms in all, passes the
        // two-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(SelectActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity touched = SearchTest.start(SplashActivity.class, null);
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP is dispatched, with no ACTION_DOWN, and that release alone opens the
        // menu.
        touched.findViewById(R.id.img_splash).dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(SelectActivity.class.getName(), next(touched).getComponent().getClassName());
        assertTrue(touched.isFinishing());
    }

    @Test
    public void modeMenuRowsOpenScreensAndResultsShowErrors() {
        SelectActivity menu = SearchTest.start(SelectActivity.class, null);
        // No companion installed: dialog 400; OK opens its store page.
        AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(store.isShowing());
        // With no companion installed, the start dialog cannot be cancelled. OK opens the market
        // page for the companion package and closes the dialog.
        assertFalse(shadowOf(store).isCancelable());
        store.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + COMPANION, next(menu).getDataString());
        assertFalse(store.isShowing());

        // Rows and screens are paired by index, and each row starts its screen for a result with
        // request code 100.
        int[] rows = {R.id.btnPrintMode_images, R.id.btnPrintMode_scan_pdf, R.id.btnScanMode};
        Class<?>[] screens = {ImageSelectActivity.class, FileSelectActivity.class, ScannerMainActivity.class};
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(menu).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), r.intent.getComponent().getClassName());
            assertEquals(100, r.requestCode);
        }

        // The second argument is the result code: 100 gives the app error and 200 the
        // storage-access error.
        shadowOf(menu).receiveResult(new Intent(menu, ImageSelectActivity.class), 100, null);
        assertEquals(menu.getString(R.string.n17_11_msg_app_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(menu).receiveResult(new Intent(menu, FileSelectActivity.class), 200, null);
        assertEquals(menu.getString(R.string.n28_6_msg_err_storage_access), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void storeOkWithoutAStoreAppClosesTheDialog() {
        // checkActivities(true) makes a start with no resolving activity throw. OK must still
        // close the dialog when no store app exists.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SearchTest.start(SelectActivity.class, null);
        AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
        store.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store.isShowing());
    }

    @Test
    public void installedCompanionShowsDialog300AndOkOpensIt() {
        PackageInfo info = new PackageInfo();
        info.packageName = COMPANION;
        info.versionCode = 200;
        Context ctx = RuntimeEnvironment.getApplication();
        // Installs the companion with a launcher activity so SelectActivity finds it at start.
        shadowOf(ctx.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(COMPANION, COMPANION + ".Main");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(launcher, f);

        SelectActivity menu = SearchTest.start(SelectActivity.class, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String full = menu.getString(R.string.n100_2_app_name_full);
        // The message takes the full app name as both of its arguments.
        assertEquals(menu.getString(R.string.n116_1_leading_to_newpps, full, full), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK starts the companion's launcher activity.
        assertEquals(launcher, next(menu).getComponent());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutShowsVersionAndCopyright() throws Exception {
        SelectActivity menu = SearchTest.start(SelectActivity.class, null);
        // The start dialog is dismissed first, so that the latest dialog afterwards is About.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(shadowOf(menu).clickMenuItem(1));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        TextView version = (TextView) shadowOf(about).getCustomTitleView().findViewById(R.id.txt_menu_version);
        TextView copyright = (TextView) shadowOf(about).getCustomTitleView().findViewById(R.id.txt_menu_copyright);
        // The expected version comes from the package manager's versionName, joined to the label
        // with one space.
        String name = menu.getPackageManager().getPackageInfo(menu.getPackageName(), 0).versionName;
        assertEquals(menu.getString(R.string.n19_2_version) + " " + name, version.getText().toString());
        assertEquals(menu.getString(R.string.n19_6_copyright_2, "2010-2015"), copyright.getText().toString());
    }
}
