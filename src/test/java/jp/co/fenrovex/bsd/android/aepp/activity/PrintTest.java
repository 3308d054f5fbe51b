/*
 * Robolectric tests drive the photo picker and the print screen from start to finish. Photos are
 * written as real JPEG files under external storage and registered through MediaStoreProvider.
 * They reach the print screen either by tapping the picker grid or through the share intent that
 * printScreen builds. The chosen printer and its paper settings are written straight into the
 * shared preferences the app reads. Jobs go to a NetworkDeviceStub, which records each document it
 * receives and that document's settings. Background work is awaited by polling while the main
 * looper is advanced.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import jp.co.fenrovex.bsd.android.aepp.network.BJNPData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.MediaStoreProvider;
import stubs.NetworkDeviceStub;

/** Photo printing: the picker, the print screen and printing to the stand-in network printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    /**
     * Capability reply stored with the printer: a4 and glossy allow borderless ON or OFF, while
     * letter and plain allow only OFF. The settings test relies on this: picking letter turns
     * border to OFF, and the list at row index 2 then offers a single choice.
     */
    static final String CAP = "<reply op=\"GetCapability\" result=\"OK\" filetypes=\"JPEG\">"
            + "<paper name=\"a4\" borderless=\"ON,OFF\"/><paper name=\"letter\" borderless=\"OFF\"/>"
            + "<media name=\"plain\" borderless=\"OFF\"/><media name=\"glossy\" borderless=\"ON,OFF\"/></reply>";
    Application app = RuntimeEnvironment.getApplication();
    /**
     * A new device for each test, and only tests that call printer.start() have it answer. The
     * others get no reply, which printerOffShowsCantCommunicate depends on.
     */
    NetworkDeviceStub printer = new NetworkDeviceStub();

    @Before
    public void setUp() {
        // Runs before every test; some tests then change host state through Host, such as Wi-Fi.
        Host.setUp();
    }

    @After
    public void tearDown() {
        // Called even in tests that never started the device.
        printer.stop();
        SearchTest.closeScreens();
    }

    /**
     * Up to 600 rounds, each sleeping 100 ms so background threads can run and then advancing the
     * main looper 100 ms so delayed posts fire, about a minute in all. The final assert makes a
     * timeout fail the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    static Dialog shown() {
        // Only the latest dialog counts, and a dismissed one reads as null, so an older dialog
        // still on screen is not found.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static boolean says(String text) {
        // False when nothing is showing or the dialog is not an AlertDialog; otherwise the message
        // must match the text exactly.
        return shown() instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) shown()).getMessage()));
    }

    /** The item shows a thumbnail (a bitmap, not the loading spinner). */
    static boolean hasPicture(AbsListView list, int position) {
        // With a null convertView the adapter builds a new item view, so this reflects what the
        // adapter currently holds for that position.
        ImageView v = list.getAdapter().getView(position, null, list).findViewById(R.id.img_picture);
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
    }

    static void tap(AbsListView list, int position) {
        // The item id passed is the position itself; the idle afterwards runs whatever the click
        // handler posted to the main thread.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int status(PrinterMainActivity main) {
        try {
            // Reads the first element of the service's status array; -1 stands for a failed remote
            // call, which never matches the 12 that cancelStopsTheJob waits for.
            return main.printService.getStatus()[0];
        } catch (android.os.RemoteException e) {
            return -1;
        }
    }

    static void ok() {
        ((AlertDialog) shown()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera photo: a real JPEG file (baseline, or progressive) in the DCIM folder. */
    static File photo(String name, boolean... progressive) throws Exception {
        // The file goes under DCIM in external storage, and missing folders are created first.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpg").next();
        ImageWriteParam param = w.getDefaultWriteParam();
        // Only whether an argument is passed matters: photo(n) writes baseline, while photo(n,
        // true) and even photo(n, false) write progressive.
        param.setProgressiveMode(progressive.length > 0 ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            w.setOutput(out);
            // A 64 by 48 all-black RGB image, so every photo has the same pixels but is still a
            // separate file.
            w.write(null, new IIOImage(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), null, null), param);
        }
        return f;
    }

    void storePrinter(String paper, String media, String border) {
        // The devid comes from this test's device, so the printer entry matches the device that
        // answers.
        app.getSharedPreferences("printerv2", 0).edit().putInt("selphy", 0).putString("ipv4", "127.0.0.1")
                .putString("mac", "02:00:00:00:86:11").putString("devid", printer.deviceId()).putString("cap", CAP).commit();
        // Paper size, media and border are stored under printer_setting; PreferActivity changes
        // the same keys in the settings test.
        app.getSharedPreferences("printer_setting", 0).edit().putString("papersize", paper)
                .putString("media", media).putString("border", border).commit();
    }

    PrinterMainActivity printScreen(String mime, Uri... uris) {
        // The same action and stream extra that the picker sends, plus the MIME type. The screen
        // is started directly, so tests can hand it any Uri list.
        Intent i = new Intent(app, PrinterMainActivity.class).setAction("jp.co.fenrovex.bsd.android.aepp.intent.ACTION_SEND_AEPP")
                .putParcelableArrayListExtra("jp.co.fenrovex.bsd.android.aepp.intent.EXTRA_STREAM_AEPP", new ArrayList<>(Arrays.asList(uris)))
                .putExtra("params.MIME", mime);
        PrinterMainActivity a = SearchTest.start(PrinterMainActivity.class, i);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    ImageSelectActivity picker() throws InterruptedException {
        ImageSelectActivity a = SearchTest.start(ImageSelectActivity.class, null);
        // The picker counts as loaded once its progress dialog field is cleared.
        waitFor(() -> a.progressDialog == null);
        return a;
    }

    @Test
    public void pickerShowsMediaStoreJpegsAndSendsSelectionToPrintScreen() throws Exception {
        Uri[] uris = MediaStoreProvider.scan(app, photo("a.jpg"), photo("b.jpg"));
        ImageSelectActivity a = picker();
        AbsListView grid = a.findViewById(R.id.imgS_GridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Waits for the first thumbnail before tapping, so the tap does not race the background
        // loading.
        waitFor(() -> hasPicture(grid, 0));
        tap(grid, 1);
        assertEquals(a.getString(R.string.n3_3_images, 1), ((TextView) a.findViewById(R.id.imgS_num_select)).getText().toString());
        a.findViewById(R.id.imgS_btn_print).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PrinterMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(uris[1]), next.getParcelableArrayListExtra("jp.co.fenrovex.bsd.android.aepp.intent.EXTRA_STREAM_AEPP"));
    }

    @Test
    public void pickerStopsAt39AndBackAsksToClear() throws Exception {
        File[] files = new File[40];
        for (int i = 0; i < 40; i++) {
            files[i] = photo(i + ".jpg");
        }
        MediaStoreProvider.scan(app, files);
        ImageSelectActivity a = picker();
        AbsListView grid = a.findViewById(R.id.imgS_GridView);
        for (int i = 0; i < 40; i++) {
            tap(grid, i);
        }
        assertEquals(39, a.selectedCount);
        assertFalse(a.imageList.isSelected(39));
        assertTrue(says(a.getString(R.string.n5_2_msg_number_limit, 39)));
        ok();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(says(a.getString(R.string.n3_5_msg_select_clear)));
        ok();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickerPromotionAreaFadesOutWhenTapped() throws Exception {
        ImageSelectActivity a = picker();
        View area = a.findViewById(R.id.area_promotion);
        assertEquals(View.VISIBLE, area.getVisibility());
        area.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(area.getAlpha() < 1f);
        assertEquals(View.VISIBLE, area.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.GONE, area.getVisibility());
    }

    @Test
    public void mediaScanWhilePickerOpenRefreshesGrid() throws Exception {
        ImageSelectActivity a = picker();
        MediaStoreProvider.scan(app, photo("new.jpg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.needsRefresh);
        a.onWindowFocusChanged(true);
        assertFalse(a.needsRefresh);
    }

    @Test
    public void noPrinterStoredAsksToSearch() throws Exception {
        PrinterMainActivity a = printScreen("image/jpeg", MediaStoreProvider.scan(app, photo("a.jpg")));
        assertTrue(says(a.getString(R.string.n11_4_msg_not_select)));
        ok();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("force_search", false));
    }

    @Test
    public void settingRowsOpenSearchAndPaperSettingsWithPrinterChoices() throws Exception {
        storePrinter("a4", "glossy", "ON");
        PrinterMainActivity main = printScreen("image/jpeg", MediaStoreProvider.scan(app, photo("a.jpg")));
        tap(main.findViewById(R.id.settinglist), 0);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main.findViewById(R.id.settinglist), 1);
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        PreferActivity p = SearchTest.start(PreferActivity.class, next);
        tap(p.getListView(), 0);
        assertEquals(Arrays.asList("a4", "letter"), p.paperSizes);
        shadowOf((AlertDialog) shown()).clickOnItem(1);
        assertEquals("OFF", app.getSharedPreferences("printer_setting", 0).getString("border", null));
        tap(p.getListView(), 2);
        assertEquals(1, ((AlertDialog) shown()).getListView().getCount());
        main.onActivityResult(2, Activity.RESULT_OK, null);
        AbsListView list = main.findViewById(R.id.settinglist);
        // The summary text is child 1 of child 1 of the row's view.
        TextView row = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(1)).getChildAt(1);
        assertEquals("Letter\nGlossy photo paper\nWith border", row.getText().toString());
    }

    @Test
    public void printSendsEachPhotoOncePerCopyWithChosenPaper() throws Exception {
        printer.start();
        storePrinter("a4", "glossy", "ON");
        File a = photo("a.jpg"), b = photo("b.jpg");
        PrinterMainActivity main = printScreen("image/jpeg", MediaStoreProvider.scan(app, a, b));
        tap(main.findViewById(R.id.settinglist), 2);
        shadowOf((AlertDialog) shown()).clickOnItem(1);
        main.findViewById(R.id.btn_print).performClick();
        Dialog progress = shown();
        // The loading image in the progress dialog turns invisible before the end message appears.
        waitFor(() -> progress.findViewById(R.id.img_onload).getVisibility() == View.INVISIBLE);
        waitFor(() -> says(main.getString(R.string.n16_6_msg_print_end)));
        byte[] fa = Files.readAllBytes(a.toPath()), fb = Files.readAllBytes(b.toPath());
        assertEquals(4, printer.documents.size());
        assertArrayEquals(fb, printer.documents.get(0));
        assertArrayEquals(fa, printer.documents.get(1));
        assertArrayEquals(fb, printer.documents.get(2));
        assertArrayEquals(fa, printer.documents.get(3));
        java.util.Map<String, String> set = printer.documentSettings.get(3);
        assertEquals(Arrays.asList("a4", "glossy", "ON"), Arrays.asList(set.get("paper"), set.get("media"), set.get("borderless")));
        ok();
        // After OK, the screen's result carries finish_printing set to true.
        assertTrue(shadowOf(main).getResultIntent().getBooleanExtra("finish_printing", false));
    }

    @Test
    public void printSendsWholeStreamThatHasNothingAvailableBeforeReading() throws Exception {
        printer.start();
        storePrinter("a4", "plain", "OFF");
        File a = photo("a.jpg");
        byte[] bytes = Files.readAllBytes(a.toPath());
        Uri uri = MediaStoreProvider.scan(app, a)[0];
        // as another app's provider handing over a pipe
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new FilterInputStream(new ByteArrayInputStream(bytes)) {
                    @Override
                    public int available() {
                        return 0;
                    }
                });
        PrinterMainActivity main = printScreen("image/jpeg", uri);
        main.findViewById(R.id.btn_print).performClick();
        waitFor(() -> says(main.getString(R.string.n16_6_msg_print_end)));
        assertArrayEquals(bytes, printer.documents.get(0));
    }

    @Test
    public void savingStoredPrinterWithNoStatusReadReturnsFalse() {
        storePrinter("a4", "plain", "OFF");
        BJNPData stored = new BJNPData();
        assertTrue(stored.loadPrinter(app));
        assertFalse(stored.save(app));
    }

    @Test
    public void landscapeGridMarksNonBaselineJpeg() throws Exception {
        // The qualifier applies to screens started afterwards, so the print screen is created with
        // its landscape layout and grid.
        RuntimeEnvironment.setQualifiers("+land");
        storePrinter("a4", "plain", "OFF");
        PrinterMainActivity main = printScreen("image/jpeg", MediaStoreProvider.scan(app, photo("a.jpg"), photo("p.jpg", true)));
        AbsListView grid = main.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Waits for the progressive photo's thumbnail, so the mark is checked after that item has
        // loaded.
        waitFor(() -> hasPicture(grid, 1));
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_nosupport).getVisibility());
        // Only the progressive JPEG shows the not-supported mark; the count label still counts
        // both photos.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.img_nosupport).getVisibility());
        assertEquals(main.getString(R.string.n3_3_images, 2), ((TextView) main.findViewById(R.id.num_pic)).getText().toString());
    }

    @Test
    public void cancelStopsTheJob() throws Exception {
        printer.start();
        storePrinter("a4", "plain", "OFF");
        PrinterMainActivity main = printScreen("image/jpeg", MediaStoreProvider.scan(app, photo("a.jpg"), photo("b.jpg"), photo("c.jpg")));
        main.findViewById(R.id.btn_print).performClick();
        Dialog progress = shown();
        waitFor(() -> printer.documents.size() > 0);
        progress.findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> !main.busy && status(main) == 12);
        assertFalse(progress.isShowing());
        assertTrue(printer.documents.size() < 3);
    }

    @Test
    public void printerOffShowsCantCommunicate() throws Exception {
        storePrinter("a4", "plain", "OFF");
        PrinterMainActivity main = printScreen("image/jpeg", MediaStoreProvider.scan(app, photo("a.jpg")));
        main.findViewById(R.id.btn_print).performClick();
        waitFor(() -> says(main.getString(R.string.n17_5_msg_cant_comm_print)));
    }

    @Test
    public void printWithoutWifiShowsWifiDialog() throws Exception {
        storePrinter("a4", "plain", "OFF");
        Host.setWifi(false);
        PrinterMainActivity main = printScreen("image/jpeg", MediaStoreProvider.scan(app, photo("a.jpg")));
        main.findViewById(R.id.btn_print).performClick();
        assertTrue(says(main.getString(R.string.n5_8_msg_wifi)));
    }

    @Test
    public void pdfOverHundredPagesShowsLimitOf100() throws Exception {
        Uri[] pages = new Uri[101];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = Uri.fromFile(photo("p" + i + ".jpg"));
        }
        PrinterMainActivity main = printScreen("application/pdf", pages);
        assertTrue(says(main.getString(R.string.n5_2_msg_number_limit, 100)));
    }
}
