/*
 * Robolectric tests of the scanned-PDF list, the page viewer and printing from the viewer, run
 * with native graphics so that drawn pages can be read back pixel by pixel. Each test clears the
 * app's folders, builds its inputs with the helpers (JPEGs drawn with ImageIO, PDFs written by the
 * app's own ScanPdfWriter), starts a screen through SearchTest.start, and drives it with clicks,
 * keys or synthetic touches. It then checks views, started intents or files, and the screens are
 * closed after it. Rendering is observed by giving the selected PageZoomView a proxy SurfaceHolder
 * whose canvas draws into a plain bitmap. Queued main-looper work runs only when a test calls
 * idle(), idleFor or waitFor, so each check follows one of these.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import static org.junit.Assert.*;
import static jp.co.fenrovex.bsd.android.aepp.activity.SearchTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;
import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanParams;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanPdfWriter;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

/** Issue 7: scanned-PDF list, PDF and image viewer, print from the viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
    /**
     * The application context, used to build the viewer intents and to reach the content resolver.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void dirs() {
        // Host.setUp comes first so that the folder check can pass; the assertion also matters
        // because File.listFiles gives null for a missing folder, and the loop below would then
        // throw.
        Host.setUp();
        assertTrue(StoragePaths.hasRequiredDirs());
        // the app's folders are fixed at class load, so files left by an earlier test go first
        for (String d : new String[] {StoragePaths.scanPdfDirPath, StoragePaths.workDirPath, StoragePaths.filesDirPath})
            for (File f : new File(d).listFiles()) f.delete();
    }

    @After
    public void close() {
        // Closes the screens that SearchTest keeps, including those added by hand to
        // SearchTest.screens, so that no activity outlives its test.
        SearchTest.closeScreens();
    }

    ViewerActivity pdfViewer(String path) {
        return SearchTest.start(ViewerActivity.class, StoragePaths.createPdfViewerIntent(ctx, path, null, "t", "", true, true));
    }

    /** A JPEG whose top half is white and bottom half black. */
    static String jpeg(String name) throws Exception {
        // A new TYPE_INT_RGB image starts out all zero, that is black, so only rows 0 to 149 are
        // painted white, giving a white top half and a black bottom half.
        BufferedImage img = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 150; y++)
            for (int x = 0; x < 200; x++) img.setRGB(x, y, 0xFFFFFF);
        File f = new File(StoragePaths.workDirPath, name);
        // JPEG is lossy, so the pixel checks use thresholds (red above 200, below 50) rather than
        // exact colours.
        ImageIO.write(img, "jpg", f);
        return f.getPath();
    }

    /** A scanned PDF written by the app's writer; duplex long-edge ADF turns every 2nd page. */
    static String pdf(String name, int pages, boolean duplex) throws Exception {
        ArrayList<String> jpgs = new ArrayList<String>();
        // Each page gets its own source file, named NAME_srcN.jpg in the work folder; the viewer
        // test compares view_src0.jpg byte for byte with what the viewer extracts.
        for (int i = 0; i < pages; i++) jpgs.add(jpeg(name + "_src" + i + ".jpg"));
        // The values are written in a fixed order and the parcel is rewound to position 0 so that
        // ScanStatus reads from the first value; without the rewind, reading would start past the
        // written data.
        Parcel p = Parcel.obtain();
        p.writeStringList(new ArrayList<String>());
        p.writeString("IDLE");
        p.writeString(duplex ? "BOTH_ADF" : "BOOK");
        p.writeBooleanArray(new boolean[1]);
        p.writeString(null);
        p.writeInt(0);
        p.writeInt(0);
        p.setDataPosition(0);
        ScanParams params = new ScanParams();
        params.setContentTypeByIndex(0);
        params.setPaperSizeByIndex(0);
        params.setAdfPaperByIndex(0);
        params.setColorModeByIndex(0);
        params.setDuplexByIndex(duplex ? 1 : 0);
        ScanPdfWriter w = new ScanPdfWriter();
        // Each writer step is asserted, so a failure while building the input shows up here and
        // not later as a viewer failure.
        assertTrue(w.startDocument(jpgs, new ScanStatus(p), params));
        for (String j : jpgs) assertTrue(w.addPage(j));
        assertTrue(w.close(true));
        File out = new File(StoragePaths.scanPdfDirPath, name + ".pdf");
        // The writer's output is moved to NAME.pdf in the scan folder, which is where the list
        // screen and the viewer tests look; renameTo gives false if the move fails.
        assertTrue(new File(w.getFilePath()).renameTo(out));
        return out.getPath();
    }

    static void idle() {
        // Runs every task queued on the main looper up to now, such as dialogs shown or page
        // changes posted by the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Gives "" when no dialog exists yet, so waitFor can poll this before the first dialog
        // without a null check.
        return d == null ? "" : shadowOf(d).getMessage().toString();
    }

    /** Gives the selected page a 400x600 surface, as the platform does once it is laid out. */
    static Bitmap showSurface(ViewerActivity a) {
        Bitmap screen = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        // The proxy answers only lockCanvas, with a canvas on the screen bitmap; every other
        // SurfaceHolder call gets null.
        SurfaceHolder h = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (o, m, args) -> m.getName().equals("lockCanvas") ? new Canvas(screen) : null);
        // The surface is 400x600 in format 0, the same 2:3 shape as the 200x300 pages, so y 150
        // and y 450 fall in the top and bottom halves of a page that fills it.
        page(a).surfaceChanged(h, 0, 400, 600);
        return screen;
    }

    static PageZoomView page(ViewerActivity a) {
        // The gallery's selected view is the page on screen; every zoom and drag check reads its
        // state here.
        return (PageZoomView) a.galleryLayout.gallery.getSelectedView();
    }

    /** Touches with one finger at the given x's, or pinches when spread > 0. */
    static void touch(ViewerActivity a, int action, int x, int spread) {
        // Both pointers are always filled, but the pointer count is 1 when spread is 0, so only
        // pointer 0 is sent. For example, x 200 with spread 100 puts the fingers at 150 and 250,
        // and spread 300 puts them at 50 and 350.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pp[1].id = 1;
        pc[0].x = x - spread / 2;
        pc[1].x = x + spread / 2;
        pc[0].y = pc[1].y = 300;
        // Down time and event time are the same; meta and button state are 0 and x/y precision is
        // 1. The event is recycled after dispatch to return it to the pool.
        MotionEvent e = MotionEvent.obtain(t, t, action, spread > 0 ? 2 : 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
        a.galleryLayout.gallery.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void pdfListShowsCheckedPdfsWithThumbnail() throws Exception {
        String good = pdf("scan1", 2, false);
        // A header-only PDF, an empty file and a media-store entry for a missing file are added
        // beside the good PDF, and the list is expected to show only the good one.
        Files.write(new File(StoragePaths.scanPdfDirPath, "broken.pdf").toPath(), "%PDF-1.3\n".getBytes());
        Files.write(new File(StoragePaths.scanPdfDirPath, "empty.pdf").toPath(), new byte[0]);
        MediaFileUtils.insertFileUriByPath(ctx.getContentResolver(), StoragePaths.scanPdfDirPath + "/gone.pdf", false);
        FileSelectActivity a = SearchTest.start(FileSelectActivity.class, null);
        // The list and its thumbnails load asynchronously, so the test waits until there is
        // exactly one row and a bitmap for it.
        waitFor(() -> a.fileList.getCount() == 1 && a.thumbnailLoader != null && a.thumbnailLoader.getBitmap(0) != null);
        assertEquals(good, a.fileList.getName(0));
        View row = a.fileAdapter.getView(0, null, null);
        assertTrue(((TextView) row.findViewById(R.id.file_name)).getText().toString().contains("scan1"));
        // The no-file text stays empty once a PDF is listed.
        assertEquals("", ((TextView) a.findViewById(R.id.fileS_txt_nofile)).getText().toString());
    }

    @Test
    public void pdfListRecycledRowShowsItsOwnFile() throws Exception {
        pdf("first", 1, false);
        pdf("second", 1, false);
        // resumed but not laid out, so the list itself has recycled no row yet
        ActivityController<FileSelectActivity> c = Robolectric.buildActivity(FileSelectActivity.class).create().start().resume();
        // Added by hand so that close() also shuts this screen, which was built without
        // SearchTest.start.
        SearchTest.screens.add(c);
        FileSelectActivity a = c.get();
        waitFor(() -> a.fileList.getCount() == 2);
        View row = a.fileAdapter.getView(0, null, null);
        String own = ((TextView) a.fileAdapter.getView(1, null, null).findViewById(R.id.file_name)).getText().toString();
        // Row 0 is passed back as the view to reuse for position 1, and it must show position 1's
        // own name rather than the name it held before.
        row = a.fileAdapter.getView(1, row, null);
        assertEquals(own, ((TextView) row.findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void pdfListEmptyShowsNoScannedPdfText() throws Exception {
        FileSelectActivity a = SearchTest.start(FileSelectActivity.class, null);
        TextView empty = (TextView) a.findViewById(R.id.fileS_txt_nofile);
        waitFor(() -> empty.getText().toString().equals(a.getString(R.string.n20_4_no_scanned_pdf)));
    }

    @Test
    public void pdfViewerShowsExtractedUprightPagesAndZooms() throws Exception {
        // With pages shown 1-based, the label for the first of 3 pages is formatted from 1 and 3.
        ViewerActivity a = pdfViewer(pdf("view", 3, false));
        TextView label = (TextView) a.findViewById(R.id.current_page);
        assertEquals(3, a.galleryLayout.gallery.getCount());
        assertEquals(String.format(a.getString(R.string.n21_1_view_page_total), 1, 3), label.getText().toString());
        Bitmap screen = showSurface(a);
        waitFor(() -> !page(a).loading);
        // page 0 was copied out of the PDF byte for byte, then decoded upright
        assertArrayEquals(Files.readAllBytes(new File(StoragePaths.workDirPath, "view_src0.jpg").toPath()),
                Files.readAllBytes(new File(StoragePaths.workDirPath, "view_0.wrk").toPath()));
        // A non-duplex page is shown as written: white stays on top.
        assertTrue(Color.red(screen.getPixel(200, 150)) > 200);
        assertTrue(Color.red(screen.getPixel(200, 450)) < 50);

        // tap shows the zoom controls; + and - step; pinch; drag; double tap back to 1x
        ViewGroup zoom = (ViewGroup) a.findViewById(R.id.ZoomCtrl);
        // A tap on the page shows the zoom controls. Child 1 takes the scale from 1x to 2x, and
        // child 0 brings it back to 1x.
        a.galleryLayout.gallery.performItemClick(page(a), 0, 0);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        zoom.getChildAt(1).performClick();
        assertEquals(2.0f, page(a).getScale(), 0.01f);
        zoom.getChildAt(0).performClick();
        assertEquals(1.0f, page(a).getScale(), 0.01f);
        touch(a, MotionEvent.ACTION_DOWN, 200, 0);
        // The second finger lands 100 px apart and then moves to 300 px apart; that ratio of 3 is
        // the expected scale of 3.0.
        touch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100);
        touch(a, MotionEvent.ACTION_MOVE, 200, 300);
        touch(a, MotionEvent.ACTION_UP, 200, 0);
        assertEquals(3.0f, page(a).getScale(), 0.01f);
        // Lets one second of time pass on the main looper before the position is read, so pending
        // delayed work is run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int left = page(a).viewRect.left;
        touch(a, MotionEvent.ACTION_DOWN, 200, 0);
        touch(a, MotionEvent.ACTION_MOVE, 250, 0);
        touch(a, MotionEvent.ACTION_UP, 250, 0);
        // Dragging from x 200 to x 250 moves the view rectangle 50 px to the right.
        assertEquals(left + 50, page(a).viewRect.left);
        // Two quick taps in a row act as a double tap, and after a second has passed the scale is
        // back to 1x.
        for (int i = 0; i < 2; i++) {
            touch(a, MotionEvent.ACTION_DOWN, 200, 0);
            touch(a, MotionEvent.ACTION_UP, 200, 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1.0f, page(a).getScale(), 0.01f);

        // The right D-pad key moves to the next page, and the label follows with 2 of 3.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertEquals(1, a.galleryLayout.gallery.getSelectedItemPosition());
        assertEquals(String.format(a.getString(R.string.n21_1_view_page_total), 2, 3), label.getText().toString());
    }

    @Test
    public void pdfViewerOpensPdfWrittenOverLongerLeftoverFile() throws Exception {
        // the writer's file from an earlier, longer scan of the same name is still there
        Files.copy(new File(pdf("again", 3, false)).toPath(), new File(StoragePaths.workDirPath, "again_src0.wkp").toPath());
        // The second, one-page scan of the same name must open with one page, not the three of the
        // longer file left next to it.
        ViewerActivity a = pdfViewer(pdf("again", 1, false));
        assertEquals(1, a.galleryLayout.gallery.getCount());
    }

    @Test
    public void pdfViewerOpensPdfWhoseInfoEndsWithProducer() throws Exception {
        String path = pdf("info", 1, false);
        byte[] b = Files.readAllBytes(new File(path).toPath());
        // US-ASCII gives one char per byte, so string indexes equal byte indexes for Arrays.fill.
        String text = new String(b, "US-ASCII");
        int from = text.lastIndexOf("/CreationDate");
        // Blanking from the last /CreationDate to the end of its line with spaces keeps the file
        // length and every byte offset the same, while the info dictionary no longer ends with
        // that entry.
        Arrays.fill(b, from, text.indexOf('\n', from), (byte) ' ');
        Files.write(new File(path).toPath(), b);
        ViewerActivity a = pdfViewer(path);
        assertEquals(1, a.galleryLayout.gallery.getCount());
    }

    @Test
    public void printFromViewerSendsChosenPagesWithRotationFlags() throws Exception {
        ViewerActivity a = pdfViewer(pdf("duplex", 4, true));
        a.findViewById(R.id.btnPDFPrint).performClick();
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) range.findViewById(R.id.radio_area)).setChecked(true);
        ((TextView) range.findViewById(R.id.area_first)).setText("2");
        ((TextView) range.findViewById(R.id.area_end)).setText("4");
        range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The viewer finishes after handing off to the print screen, so its started intent can be
        // read once it is finishing.
        waitFor(() -> a.isFinishing());
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(PrinterMainActivity.class.getName(), sent.getComponent().getClassName());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra("jp.co.fenrovex.bsd.android.aepp.intent.EXTRA_STREAM_AEPP");
        assertEquals(3, uris.size());
        assertEquals(StoragePaths.workDirPath + "/duplex_1.wrk", uris.get(0).getPath());
        // The last page's file must hold data, so the page files are complete before the hand-off.
        assertTrue(new File(uris.get(2).getPath()).length() > 0);
        // pages 2..4 are original indexes 1..3: the odd ones (1, 3) are turned
        assertArrayEquals(new boolean[] {true, false, true, false}, sent.getBooleanArrayExtra("params.FLG_ROTATE"));
    }

    @Test
    public void cancelWhilePagesAreWrittenDeletesThemAndCloses() throws Exception {
        ViewerActivity a = pdfViewer(pdf("cancel", 3, false));
        a.findViewById(R.id.btnPDFPrint).performClick();
        // holding the main queue's lock once the page thread exists stops it at its first message
        Object queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Tries at most 500 times: each time it runs queued work, then waits 10 ms on the
            // queue's monitor, which releases the lock while waiting, until the print job's page
            // thread exists.
            for (int i = 0; i < 500 && a.printJob.createThread == null; i++) {
                idle();
                if (a.printJob.createThread == null) queue.wait(10);
            }
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
        }
        waitFor(() -> a.isFinishing());
        // A cancelled print starts no screen and leaves no page file behind.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new File(StoragePaths.workDirPath, "cancel_0.wrk").exists());
    }

    @Test
    public void onePagePrintFailureShowsErrorAndStays() throws Exception {
        String path = pdf("one", 1, false);
        ViewerActivity a = pdfViewer(path);
        // The PDF is deleted after the viewer has opened it, so reading the page for printing
        // fails.
        new File(path).delete();
        a.findViewById(R.id.btnPDFPrint).performClick();
        waitFor(() -> dialogText().equals(a.getString(R.string.n17_11_msg_app_error)));
        // On this error the viewer shows the app-error message and stays open.
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void imageViewerShowsRotatedImages() throws Exception {
        String[] imgs = {jpeg("i0.jpg"), jpeg("i1.jpg")};
        ViewerActivity a = SearchTest.start(ViewerActivity.class,
                StoragePaths.createRotatableImageViewerIntent(ctx, imgs, "t", "", false, false, true));
        // The image viewer hides the PDF print button.
        assertEquals(View.GONE, a.findViewById(R.id.btnPDFPrint).getVisibility());
        assertEquals(2, a.galleryLayout.gallery.getCount());
        Bitmap screen = showSurface(a);
        waitFor(() -> !page(a).loading);
        // FLG_ROTATE turns the page: black half on top
        assertTrue(Color.red(screen.getPixel(200, 150)) < 50);
        assertTrue(Color.red(screen.getPixel(200, 450)) > 200);
    }

    @Test
    public void fileGoneShowsLoadErrorAndCloses() throws Exception {
        String[] imgs = {jpeg("gone.jpg")};
        ViewerActivity a = SearchTest.start(ViewerActivity.class, StoragePaths.createImageViewerIntent(ctx, imgs, "t", "", false, false));
        // The image is deleted after opening, and the media-scanner broadcast makes the viewer
        // find that out.
        new File(imgs[0]).delete();
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
        idle();
        assertEquals(a.getString(R.string.n15_1_load_error), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }
}
