/*
 * Robolectric tests of the photo printer path, run against a PhotoPrinterStub started fresh for
 * each test. storePrinter writes the chosen printer and border setting into shared preferences,
 * jpeg makes real JPEG files of a given pixel size, and printScreen opens PrinterMainActivity with
 * them as a gallery share would. printAndWait taps Print, waits for the activity's busy flag to
 * clear and then reads the end dialog. Tests then check what the stub recorded: received files,
 * border codes, cancels and whether a session is still open.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.NetworkDeviceStub;
import stubs.PhotoPrinterStub;

/** Photo printer (selphy package): search, border setting and print against the stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPrinterTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Started in setUp and stopped in tearDown; a test may stop it early to make the printer
     * silent.
     */
    PhotoPrinterStub printer;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        printer = PhotoPrinterStub.start();
    }

    @After
    public void tearDown() {
        // The null check covers a failed start in setUp, where printer was never assigned.
        if (printer != null) {
            printer.stop();
        }
        SearchTest.closeScreens();
    }

    /** The stored IP is stale: printing finds the printer again by its MAC. */
    void storePrinter(String border) {
        // The devid is copied from the running stub, so only the IPv4 address differs from where
        // the stub answers.
        SearchTest.prefs("printerv2").edit().putInt("selphy", 1).putString("ipv4", "127.0.0.9")
                .putString("mac", "02:00:00:00:86:09").putString("devid", printer.deviceId).commit();
        SearchTest.prefs("printer_setting").edit().putString("border", border).commit();
    }

    File jpeg(int w, int h) throws Exception {
        // The nanoTime suffix gives files of equal size distinct names, since newFile refuses a
        // name that already exists.
        File f = dir.newFile(w + "x" + h + "-" + System.nanoTime() + ".jpg");
        // An all-black image is enough, because only its pixel size and bytes matter to these
        // tests.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    PrinterMainActivity printScreen(File... files) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File f : files) {
            uris.add(Uri.fromFile(f));
        }
        // EXTRA_STREAM carries the list of file URIs, as a multi-photo share does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrinterMainActivity.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        PrinterMainActivity a = SearchTest.start(PrinterMainActivity.class, intent);
        // Idling the main looper runs the work the activity posted while starting, before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps Print and waits for the job to end with the given dialog message. */
    void printAndWait(PrinterMainActivity a, int message) throws Exception {
        a.findViewById(R.id.btn_print).performClick();
        SearchTest.waitFor(() -> !a.busy);
        // The end dialog is shown from main-looper work, so the looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void searchListsPhotoPrinterBesideNetworkPrinterAndPickStoresIt() throws Exception {
        NetworkDeviceStub device = new NetworkDeviceStub().start();
        try {
            SearchActivity a = SearchTest.open(false, 0);
            ListView list = SearchTest.search(a);
            // The network device is listed first and the photo printer second, both at the stub's
            // address.
            assertEquals(Arrays.asList(device.model + " (127.0.0.1)", "Photo Printer Stand-in (127.0.0.1)"),
                    Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
            list.performItemClick(null, 1, 1);
        } finally {
            device.stop();
        }
        assertEquals(1, SearchTest.prefs("printerv2").getInt("selphy", 0));
        assertEquals("02:00:00:00:86:09", SearchTest.prefs("printerv2").getString("mac", null));
        // Picking the photo printer also stores border ON when no border was set.
        assertEquals("ON", SearchTest.prefs("printer_setting").getString("border", null));
    }

    static String row(ListView list, int i) {
        // Each row's second child holds two texts, the setting's title and its value, joined here
        // with "|".
        ViewGroup texts = (ViewGroup) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(1);
        return ((TextView) texts.getChildAt(0)).getText() + "|" + ((TextView) texts.getChildAt(1)).getText();
    }

    @Test
    public void printScreenShowsOnlyBorderRowWhoseDialogStoresChoice() throws Exception {
        storePrinter("ON");
        PrinterMainActivity a = printScreen(jpeg(32, 32));
        String[] names = a.getResources().getStringArray(R.array.ivec_border_names);
        ListView settings = a.findViewById(R.id.settinglist);
        // With border "ON" stored, row 1 shows names[0].
        assertEquals(a.getString(R.string.n7_9_border) + "|" + names[0], row(settings, 1));
        settings.performItemClick(null, 1, 1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getResources().getStringArray(R.array.list_pborder)[0], d.getListView().getAdapter().getItem(0));
        // Dialog item 0 stores "OFF", and the row then shows names[1], so list order and stored
        // value are tied this way.
        shadowOf(d).clickOnItem(0);
        assertEquals("OFF", SearchTest.prefs("printer_setting").getString("border", null));
        settings = a.findViewById(R.id.settinglist);
        assertEquals(a.getString(R.string.n7_9_border) + "|" + names[1], row(settings, 1));
    }

    @Test
    public void printSendsEachJpegToPhotoPrinter() throws Exception {
        storePrinter("OFF");
        printer.blockSize = 1000;
        // Wider than the printer's maximum height but within its maximum width.
        File wide = jpeg(printer.maxHeight + 100, 20), small = jpeg(40, 30);
        PrinterMainActivity a = printScreen(wide, small);
        printAndWait(a, R.string.n16_6_msg_print_end);
        assertEquals(2, printer.received.size());
        for (File f : new File[] {wide, small}) {
            byte[] sent = Files.readAllBytes(f.toPath());
            assertTrue(printer.received.stream().anyMatch(r -> Arrays.equals(r, sent)));
        }
        // With border "OFF", each of the two images is sent with border code 3.
        assertEquals(Arrays.asList(3, 3), printer.borders);
    }

    @Test
    public void imageOutsidePrinterSizesIsSkippedAndEndDialogSaysSo() throws Exception {
        storePrinter("ON");
        PrinterMainActivity a = printScreen(jpeg(8, 8), jpeg(64, 64));
        // The 8x8 image falls outside every printer size and is skipped, which selects the other
        // end message.
        printAndWait(a, R.string.n16_7_msg_print_end);
        assertEquals(1, printer.received.size());
        // With border "ON", the one printed image gets border code 2.
        assertEquals(Arrays.asList(2), printer.borders);
    }

    @Test
    public void paperOutShowsMessageAndCancelStopsJob() throws Exception {
        storePrinter("ON");
        // The stub reports this error state, which the app shows as paper not set.
        printer.error = 0x10101;
        PrinterMainActivity a = printScreen(jpeg(64, 64));
        a.findViewById(R.id.btn_print).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TextView info = progress.findViewById(R.id.textInfo);
        SearchTest.waitFor(() -> a.getString(R.string.n17_1_msg_paper_not_set).equals(info.getText().toString()));
        progress.findViewById(R.id.btn_cancel).performClick();
        // Cancel must make the stub count exactly one cancel and close its session, with no file
        // received.
        SearchTest.waitFor(() -> !a.busy && printer.cancels == 1 && !printer.sessionOpen);
        assertTrue(printer.received.isEmpty());
    }

    @Test
    public void printerThatDoesNotAnswerShowsCantCommunicate() throws Exception {
        storePrinter("ON");
        // With the stub stopped, nothing answers at the printer's address.
        printer.stop();
        PrinterMainActivity a = printScreen(jpeg(64, 64));
        printAndWait(a, R.string.n17_5_msg_cant_comm_print);
    }

    @Test
    public void jobWithNoOptionsIsRefusedAndNextJobPrints() throws Exception {
        storePrinter("OFF");
        File photo = jpeg(64, 64);
        PrinterMainActivity a = printScreen(photo);
        // A job with a six-byte all-zero options array and no options is refused; the test then
        // checks that the next normal print still goes through.
        assertFalse(a.selphyService.submitJob(new byte[6], new ArrayList<String>(Arrays.asList(photo.getPath())), new ArrayList<String>()));
        printAndWait(a, R.string.n16_6_msg_print_end);
        assertEquals(1, printer.received.size());
    }
}
