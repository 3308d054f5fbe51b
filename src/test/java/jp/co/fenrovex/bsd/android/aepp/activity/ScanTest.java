/*
 * Robolectric tests open the scanner screen through the mode menu and drive it against a
 * ScannerStub listening on the local machine. They check the settings list, scans saved as JPEG
 * files or as a PDF, cancel, and the error messages. storeScanner writes the scanner entry into
 * preferences. The device's fields (feederSheets, feederFault, busyState, busyReplies, holdData)
 * shape how it replies. Results are checked on the intent that starts ViewerActivity, on the files
 * written and their media-store rows, and on what the device recorded.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import jp.co.fenrovex.bsd.android.aepp.common.BusyFlag;
import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;
import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;
import jp.co.fenrovex.bsd.android.aepp.network.scan.PdfImageExtractor;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanParams;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanServiceInterface;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.ScannerStub;

/** Issue 6: scanner screen settings, scan to JPEG and PDF from the stand-in scanner, cancel, errors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /**
     * A new device for each test, started in setUp, so every test has a scanner answering unless
     * it calls device.stop().
     */
    ScannerStub device;
    Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Host.setUp();
        device = new ScannerStub();
        device.start();
    }

    @After
    public void tearDown() {
        device.stop();
        SearchTest.closeScreens();
    }

    /** The scanner as the device-info screen stores it once the stand-in is chosen. */
    void storeScanner(int type) {
        StringBuilder mac = new StringBuilder();
        for (byte b : device.mac) {
            // Each byte becomes two lowercase hex digits joined by colons; for example bytes 0x0a,
            // 0x1b give "0a:1b".
            mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
        }
        // The type argument is stored unchanged as duplex_type; the tests pass 1 or 3.
        ctx.getSharedPreferences("scannerv2", 0).edit().putString("ipv4", "127.0.0.1")
                .putString("mac", mac.toString()).putString("devid", device.deviceId())
                .putInt("duplex_type", type).commit();
    }

    /** The mode menu's scan row opens the scanner screen. */
    ScannerMainActivity open() {
        // The screen is reached the way a user reaches it: the menu's scan button is clicked and
        // the intent it started is reused, so the extras match real navigation.
        Activity menu = SearchTest.start(SelectActivity.class, null);
        menu.findViewById(R.id.btnScanMode).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return SearchTest.start(ScannerMainActivity.class, intent);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline of 60 seconds. idle() runs only tasks already due and never
        // advances looper time, unlike PrintTest.waitFor.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            // Each TextView adds its text plus a newline, and groups are walked depth first. A
            // group holding TextViews "A" and "B" gives "A\nB\n"; any other view gives "".
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    static String row(Activity a, int i) {
        ListView list = a.findViewById(R.id.settinglist);
        return texts(list.getAdapter().getView(i, null, list));
    }

    static void tapRow(Activity a, int i) {
        ListView list = a.findViewById(R.id.settinglist);
        // The click passes no view, with the adapter's item id.
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Casts the latest showing dialog, so a showing dialog that is not an AlertDialog throws
        // here.
        return d != null && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Waits for the message dialog showing text, then taps its OK. */
    void expectMessage(ScannerMainActivity a, int text) throws InterruptedException {
        String want = a.getString(text);
        waitFor(() -> shown() != null && want.equals(String.valueOf(shadowOf(shown()).getMessage())));
        shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the screen's own dialog tracker reports nothing showing, so the next click
        // starts from a clean screen.
        waitFor(() -> !a.dialogs.isAnyDialogShowing());
    }

    /** Waits for the scan dialog that shows pages scanned so far. */
    void awaitPageDialog(ScannerMainActivity a, int pages) throws InterruptedException {
        // The page dialog must both contain the scan_done button and show the formatted page
        // count, which tells it apart from other dialogs.
        String want = String.format(a.getString(R.string.n24_2_scan_page), pages);
        waitFor(() -> shown() != null && shown().findViewById(R.id.scan_done) != null
                && texts(shown().getWindow().getDecorView()).contains(want));
    }

    Intent awaitViewer(ScannerMainActivity a) throws InterruptedException {
        Intent[] viewer = new Intent[1];
        // A one-slot array lets the lambda keep the intent it read, so the loop stops on the first
        // started activity.
        waitFor(() -> (viewer[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(ViewerActivity.class.getName(), viewer[0].getComponent().getClassName());
        return viewer[0];
    }

    @Test
    public void withoutScannerTheScreenAsksForOne() {
        ScannerMainActivity a = open();
        assertEquals(a.getString(R.string.n12_5_msg_notselect_scan), shadowOf(shown()).getMessage());
        assertFalse(a.findViewById(R.id.btnScanJpeg).isEnabled());
        assertTrue(row(a, 1).contains(a.getString(R.string.n32_1_none)));
        shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("force_search", false));
        assertEquals(1, search.getIntExtra("type_search", 0));
        tapRow(a, 1);
        assertEquals(a.getString(R.string.n14_3_msg_cant_set_scanner), shadowOf(shown()).getMessage());
    }

    @Test
    public void resumeShowsTheScreensOwnDialogAfterTheViewersDialog() throws Exception {
        storeScanner(3);
        ScannerMainActivity a = open();
        // open() started the scanner screen last, so it is the last controller in the list.
        ActivityController<?> scanner = SearchTest.screens.get(SearchTest.screens.size() - 1);
        Host.setWifi(false);
        a.findViewById(R.id.btnScanJpeg).performClick();
        String want = a.getString(R.string.n5_8_msg_wifi);
        waitFor(() -> shown() != null && want.equals(String.valueOf(shadowOf(shown()).getMessage())));
        scanner.pause();
        // the viewer, opened without a file, shows its own error message
        SearchTest.start(ViewerActivity.class, new Intent(ctx, ViewerActivity.class));
        scanner.resume();
        assertEquals(want, String.valueOf(shadowOf(shown()).getMessage()));
    }

    @Test
    public void settingsAreShownAndStored() {
        storeScanner(3);
        ScannerMainActivity a = open();
        assertEquals(6, ((ListView) a.findViewById(R.id.settinglist)).getAdapter().getCount());
        assertTrue(row(a, 0).contains(device.model));
        assertTrue(row(a, 3).contains("A4"));
        tapRow(a, 3);
        shadowOf(shown()).clickOnItem(0);
        tapRow(a, 4);
        shadowOf(shown()).clickOnItem(1);
        tapRow(a, 5);
        shadowOf(shown()).clickOnItem(1);
        assertTrue(row(a, 3).contains("Card"));
        assertTrue(row(a, 4).contains("Letter"));
        assertTrue(row(a, 5).contains("Long edge"));
        SharedPreferences prefs = ctx.getSharedPreferences("scanner_setting", 0);
        assertEquals(0, prefs.getInt("book", -1));
        assertEquals(1, prefs.getInt("adf", -1));
        assertEquals(1, prefs.getInt("duplex", -1));
        tapRow(a, 0);
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("type_search", 0));
    }

    @Test
    public void scanToJpegFromTheFeederSavesEachPage() throws Exception {
        storeScanner(3);
        device.feederSheets = 2;
        ScannerMainActivity a = open();
        a.findViewById(R.id.btnScanJpeg).performClick();
        Intent viewer = awaitViewer(a);
        assertEquals("image/jpeg", viewer.getStringExtra("params.MIME"));
        String[] files = viewer.getStringArrayExtra("params.ORG_PATH");
        assertEquals(2, files.length);
        for (int i = 0; i < 2; i++) {
            assertTrue(files[i].startsWith(StoragePaths.scanImageDirPath + "/"));
            assertTrue(files[i].endsWith("_" + (i + 1) + ".jpg"));
            assertArrayEquals(device.pagesSent.get(i), Files.readAllBytes(new File(files[i]).toPath()));
            Cursor c = ctx.getContentResolver().query(Uri.parse("content://media/external/images/media"),
                    null, "_data=?", new String[] {files[i]}, null);
            assertEquals(1, c.getCount());
            c.close();
        }
        // Two of the device's recorded source requests must carry value 2.
        assertEquals(2, (int) device.sources.stream().filter(s -> s == 2).count());
    }

    @Test
    public void scanToPdfWithContinueThenDone() throws Exception {
        storeScanner(1);
        ScannerMainActivity a = open();
        a.findViewById(R.id.btnScanPDF).performClick();
        for (int pages = 1; pages <= 2; pages++) {
            awaitPageDialog(a, pages);
            shown().findViewById(pages == 1 ? R.id.scan_continue : R.id.scan_done).performClick();
        }
        Intent viewer = awaitViewer(a);
        assertEquals("application/pdf", viewer.getStringExtra("params.MIME"));
        String pdf = viewer.getStringArrayExtra("params.ORG_PATH")[0];
        assertTrue(pdf.startsWith(StoragePaths.scanPdfDirPath + "/") && pdf.endsWith(".pdf"));
        assertEquals(2, viewer.getStringArrayExtra("params.THUMB_PATH").length);
        assertNotNull(MediaFileUtils.queryFileRows(ctx.getContentResolver(), pdf, "application/pdf"));
        PdfImageExtractor reader = new PdfImageExtractor();
        assertTrue(reader.open(pdf));
        assertEquals(2, reader.getImageCount());
        assertEquals(2, device.pagesSent.size());
    }

    @Test
    public void cancelDuringTheScanStopsTheDevice() throws Exception {
        storeScanner(1);
        device.holdData = true;
        ScannerMainActivity a = open();
        a.findViewById(R.id.btnScanJpeg).performClick();
        waitFor(() -> device.sources.size() == 1);
        shown().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> device.stops == 1 && !a.dialogs.isAnyDialogShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.imagePaths.isEmpty());
        // The job ends when the device's session is closed and the service's worker is gone; the
        // service refuses a new scan before that.
        waitFor(() -> !device.sessionOpen() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getSimpleName().equals("ScanWorkerThread")));
        device.holdData = false;
        a.findViewById(R.id.btnScanJpeg).performClick();
        awaitPageDialog(a, 1);
    }

    @Test
    public void errorsAreReported() throws Exception {
        storeScanner(3);
        ScannerMainActivity a = open();
        Host.setWifi(false);
        a.findViewById(R.id.btnScanJpeg).performClick();
        expectMessage(a, R.string.n5_8_msg_wifi);
        Host.setWifi(true);
        device.busyReplies = 1;
        a.findViewById(R.id.btnScanJpeg).performClick();
        expectMessage(a, R.string.n24_11_msg_busy_chk);
        device.feederSheets = 1;
        device.feederFault = ScannerStub.FEEDER_JAM;
        a.findViewById(R.id.btnScanJpeg).performClick();
        expectMessage(a, R.string.n24_12_msg_err_chk_printer);
        device.feederFault = ScannerStub.FEEDER_EMPTY;
        a.findViewById(R.id.btnScanPDF).performClick();
        expectMessage(a, R.string.n24_12_msg_err_chk_printer);
        device.stop();
        a.findViewById(R.id.btnScanJpeg).performClick();
        expectMessage(a, R.string.n24_13_msg_cant_comm_scan);
    }

    @Test
    public void busyRepliesWhileTheDeviceScansAreWaitedOut() throws Exception {
        storeScanner(1);
        device.busyState = ScannerStub.PC_SCANNING;
        device.busyReplies = 2;
        ScannerMainActivity a = open();
        a.findViewById(R.id.btnScanJpeg).performClick();
        awaitPageDialog(a, 1);
        assertEquals(0, device.busyReplies);
    }

    @Test
    public void duplexFromTheFeederIsRefusedForJpeg() throws Exception {
        storeScanner(3);
        ctx.getSharedPreferences("scanner_setting", 0).edit().putInt("duplex", 1).commit();
        device.feederSheets = 1;
        ScannerMainActivity a = open();
        a.findViewById(R.id.btnScanJpeg).performClick();
        expectMessage(a, R.string.n24_17_cant_adf_scan);
        a.findViewById(R.id.btnScanPDF).performClick();
        assertEquals(2, awaitViewer(a).getStringArrayExtra("params.THUMB_PATH").length);
    }

    @Test
    public void aFailedStatusReadEndsTheScanWithAnErrorAndFreesTheScanner() throws Exception {
        storeScanner(1);
        ScannerMainActivity a = open();
        // The service is replaced so that every status read throws RemoteException.
        a.scanService = new ScanServiceInterface() {
            public boolean startScan(ScanParams p) { return true; }
            public void cancelScan() {}
            public ScanStatus getStatus() throws RemoteException { throw new RemoteException(); }
            public IBinder asBinder() { return null; }
        };
        // Takes the flag as a scan start would; true also shows no earlier test left it held.
        assertTrue(BusyFlag.acquire());
        Thread polling = new ScanPollingThread(a);
        polling.start();
        expectMessage(a, R.string.n24_5_msg_scan_failed);
        polling.join();
        // Succeeds only if the polling thread released the flag on its error path; the release
        // that follows leaves it free for later tests.
        assertTrue(BusyFlag.acquire());
        BusyFlag.release();
    }
}
