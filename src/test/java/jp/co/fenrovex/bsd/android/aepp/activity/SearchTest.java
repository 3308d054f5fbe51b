/*
 * Drives SearchActivity under Robolectric against a NetworkDeviceStub on the loopback address, and
 * checks the info rows, the stored preferences and the dialogs the screen shows. Each test opens
 * the screen with the force_search and type_search extras and steps through dialogs by clicking
 * their positive button, then idling the main looper. The other activity tests share the static
 * helpers start, closeScreens and waitFor. Every screen opened through start goes into one static
 * list, and that list is torn down after each test along with the device.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.NetworkDeviceStub;

/** Printer search: the device-info screen against the stand-in network device on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * A new device is made for each test instance, and every test that changes its fields does so
     * before calling device.start().
     */
    NetworkDeviceStub device = new NetworkDeviceStub();

    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        // This also runs for tests that never started the device, such as the scanner-row and
        // Wi-Fi tests.
        device.stop();
        // Destroys every screen this test opened and empties the shared list, so the next test
        // starts with none recorded.
        closeScreens();
    }

    /** Screens started by the tests; closed after each test, so their threads and bindings stop as on a device. */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * setup() takes the activity through create, start and resume, so it is on screen when
     * returned. The controller is kept so that closeScreens can finish its lifecycle later.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    /**
     * Drives each recorded controller through pause, stop and destroy in that order, then clears
     * the list so no controller is destroyed twice.
     */
    static void closeScreens() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        screens.clear();
    }

    /**
     * The tests use type 0 for printer mode and type 1 for scanner mode, and search() picks its
     * prompt by that value. With force true, the search prompt appears as soon as the screen
     * opens, with no button tap.
     */
    static SearchActivity open(boolean force, int type) {
        return start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("force_search", force).putExtra("type_search", type));
    }

    /**
     * Polls up to 400 times, sleeping 100 ms and then running pending main-looper work, so a
     * condition has about 40 seconds to become true. The looper must be idled or results posted to
     * the main thread never run. The last assert fails the test if the condition is still false.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * getLatestDialog keeps returning the last dialog created even after it was dismissed, so this
     * returns null unless that dialog is still showing.
     */
    static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Gives false for a list dialog or when nothing is showing, and true only for an AlertDialog
     * whose message equals the string resource msg.
     */
    static boolean says(SearchActivity a, int msg) {
        Dialog d = shown();
        return d instanceof AlertDialog && a.getString(msg).equals(shadowOf((AlertDialog) d).getMessage().toString());
    }

    /**
     * Casts whatever shown() returns, so it throws when no dialog is showing. The idle runs the
     * work the click posted.
     */
    static void ok() {
        ((AlertDialog) shown()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The status, IP and MAC rows hold a leading space before their value, which is why tests
     * compare against " " plus the value. The name row has no such space.
     */
    static String text(SearchActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** Stores the stand-in device as the chosen printer, under its MAC but at an address it no longer has. */
    void storeDeviceAtOldAddress() {
        // commit() writes synchronously, so the screen opened next reads these values. The MAC is
        // the one the device reports, which lets the screen find the device at 127.0.0.1.
        prefs("printerv2").edit().putInt("selphy", 0).putString("ipv4", "127.0.0.9")
                .putString("mac", "02:00:00:00:86:11").putString("devid", device.deviceId()).putString("cap", "<x/>").commit();
    }

    /** Search button, confirm, wait for the list; returns its ListView. */
    static ListView search(SearchActivity a) throws InterruptedException {
        // The confirmation text depends on searchType: 1 gives the scanner prompt, anything else
        // the printer prompt.
        a.findViewById(R.id.btnSearch).performClick();
        assertTrue(says(a, a.searchType == 1 ? R.string.n12_3_msg_scanner_search : R.string.n11_2_msg_printer_search));
        ok();
        // Stops waiting on whichever comes first: the list dialog with selectPrinter, or the
        // not-found alert for the mode. In the not-found case the alert has no selectPrinter view,
        // so the return below is null.
        waitFor(() -> shown() != null && shown().findViewById(R.id.selectPrinter) != null || says(a, a.searchType == 1
                ? R.string.n14_1_msg_not_found_scanner : R.string.n13_1_msg_not_found_printer));
        return shown().findViewById(R.id.selectPrinter);
    }

    /** Waits for the list of found devices and returns it. */
    static ListView resultList() throws InterruptedException {
        // Unlike search(), this waits only for the list, so a not-found alert makes the test fail
        // when waitFor times out.
        waitFor(() -> shown() != null && shown().findViewById(R.id.selectPrinter) != null);
        return shown().findViewById(R.id.selectPrinter);
    }

    @Test
    public void openChecksStoredPrinterOnlineByMac() throws Exception {
        device.start();
        storeDeviceAtOldAddress();
        SearchActivity a = open(false, 0);
        // The status turns online only after the background check, so the test waits for it before
        // reading the other rows.
        waitFor(() -> (" " + a.getString(R.string.n10_8_online)).equals(text(a, R.id.printer_status_txt)));
        assertEquals(device.model, text(a, R.id.printer_name_txt));
        assertEquals(" 127.0.0.1", text(a, R.id.printer_ip_txt));
        assertEquals(" 02:00:00:00:86:11", text(a, R.id.printer_mac_txt));
        assertEquals("127.0.0.1", prefs("printerv2").getString("ipv4", null));
    }

    @Test
    public void scannerRowWithNothingStoredShowsNone() {
        SearchActivity a = open(false, 1);
        String none = a.getString(R.string.n32_1_none);
        // Runs the posted UI updates before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getTitle().toString().contains(a.getString(R.string.n12_1_scanner_info)));
        assertEquals(none, text(a, R.id.printer_name_txt));
        assertEquals(" " + none, text(a, R.id.printer_mac_txt));
    }

    @Test
    public void searchWithoutWifiShowsWifiDialog() {
        // With Wi-Fi off, the search button shows the Wi-Fi message instead of the search prompt,
        // and after OK the status stays at none.
        Host.setWifi(false);
        SearchActivity a = open(false, 0);
        a.findViewById(R.id.btnSearch).performClick();
        assertTrue(says(a, R.string.n5_8_msg_wifi));
        ok();
        assertEquals(" " + a.getString(R.string.n32_1_none), text(a, R.id.printer_status_txt));
    }

    @Test
    public void pickInPrinterModeStoresPrinterAndScannerAndFinishes() throws Exception {
        device.start();
        SearchActivity a = open(true, 0);
        assertTrue(says(a, R.string.n11_2_msg_printer_search));
        ok();
        ListView list = resultList();
        // Each list row reads as the model followed by the address in parentheses.
        assertEquals(device.model + " (127.0.0.1)", list.getAdapter().getItem(0));
        // A pick in printer mode stores the printer's MAC, the print settings a4, plain and OFF,
        // and duplex_type 1 in scannerv2, then shows the printer online and finishes the screen.
        list.performItemClick(null, 0, 0);
        assertEquals("02:00:00:00:86:11", prefs("printerv2").getString("mac", null));
        assertEquals("a4", prefs("printer_setting").getString("papersize", null));
        assertEquals("plain", prefs("printer_setting").getString("media", null));
        assertEquals("OFF", prefs("printer_setting").getString("border", null));
        assertEquals(1, prefs("scannerv2").getInt("duplex_type", 0));
        assertEquals(" " + a.getString(R.string.n10_8_online), text(a, R.id.printer_status_txt));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickPrinterSetToMediaItDoesNotListStoresThatMedia() throws Exception {
        // With the device reporting envelope media, the stored media is envelope instead of plain,
        // and border still comes out OFF.
        device.mediaType = "envelope";
        device.start();
        SearchActivity a = open(true, 0);
        ok();
        resultList().performItemClick(null, 0, 0);
        assertEquals("envelope", prefs("printer_setting").getString("media", null));
        assertEquals("OFF", prefs("printer_setting").getString("border", null));
    }

    @Test
    public void pickDeviceWithoutScannerShowsNotSupportedAndStays() throws Exception {
        // scannerKinds 0 makes the pick show the not-supported message. The screen stays open and
        // scannerv2 gets no MAC, yet the printer paper setting is still written.
        device.scannerKinds = 0;
        device.paper = "legal";
        device.start();
        SearchActivity a = open(true, 0);
        ok();
        resultList().performItemClick(null, 0, 0);
        assertTrue(says(a, R.string.n11_6_msg_not_sup_scan));
        assertFalse(a.isFinishing());
        assertNull(prefs("scannerv2").getString("mac", null));
        // "legal" is not one of the app's paper codes: the first capability paper is used.
        assertEquals(a.getResources().getStringArray(R.array.ivec_papersize)[0], prefs("printer_setting").getString("papersize", null));
    }

    @Test
    public void pickInScannerModeStoresScannerAndPrinter() throws Exception {
        device.start();
        SearchActivity a = open(false, 1);
        // In scanner mode the search has to be started with the button. The pick stores the
        // scanner's devid and the printer's MAC and leaves the screen open with the name row
        // filled.
        ListView list = search(a);
        list.performItemClick(null, 0, 0);
        assertEquals(device.deviceId(), prefs("scannerv2").getString("devid", null));
        assertEquals("02:00:00:00:86:11", prefs("printerv2").getString("mac", null));
        assertEquals(device.model, text(a, R.id.printer_name_txt));
        assertFalse(a.isFinishing());
    }

    @Test
    public void scannerSearchDropsDeviceWithoutScanner() throws Exception {
        device.scannerKinds = 0;
        device.start();
        SearchActivity a = open(false, 1);
        // A device without a scanner is left out of a scanner search, so search() returns null and
        // the not-found alert is confirmed next.
        assertNull(search(a));
        ok();
        assertEquals(" " + a.getString(R.string.n32_1_none), text(a, R.id.printer_status_txt));
    }

    @Test
    public void deviceWithoutJpegIsNotListed() throws Exception {
        // A device that lists only PDF among its file types is left out of a printer search, and
        // the not-found alert follows.
        device.fileTypes = "PDF";
        device.start();
        SearchActivity a = open(false, 0);
        assertNull(search(a));
    }

    @Test
    public void secondSearchWhileOneRunsShowsBusy() throws Exception {
        device.start();
        SearchActivity first = open(true, 0);
        ok();
        // Opening a second screen while the first one's search runs shows the busy message instead
        // of a new search.
        SearchActivity second = open(false, 1);
        assertTrue(says(second, R.string.n17_10_msg_used));
        ok();
        assertEquals(" " + second.getString(R.string.n32_1_none), text(second, R.id.printer_status_txt));
        // Waits for the first screen's list, which shows that its search still finished after the
        // busy message.
        resultList();
    }

    @Test
    public void cancelListShowsOnlineOnlyIfStoredDeviceWasFound() throws Exception {
        device.start();
        storeDeviceAtOldAddress();
        SearchActivity a = open(true, 0);
        // Before the forced search has run, the printer stored at the old address shows offline.
        assertEquals(" " + a.getString(R.string.n10_9_offline), text(a, R.id.printer_status_txt));
        ok();
        resultList();
        // Cancelling the list after the search found the stored device by its MAC switches the
        // status to online.
        shown().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" " + a.getString(R.string.n10_8_online), text(a, R.id.printer_status_txt));
    }
}
