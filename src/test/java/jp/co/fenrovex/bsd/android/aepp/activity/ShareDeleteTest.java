/*
 * Exercises ViewerActivity's delete and share menu items and ImageSelectActivity's view filter.
 * The tests use JPEGs written to disk and registered with the media store through
 * MediaStoreProvider. Screens are opened with SearchTest.start, so the shared teardown destroys
 * them, and SearchTest.waitFor polls for background work to end.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import static org.junit.Assert.*;
import static jp.co.fenrovex.bsd.android.aepp.activity.SearchTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;
import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;
import stubs.Host;
import stubs.MediaStoreProvider;

/** Issue 8: delete and share from the viewer's menu, and the picker's view filter. */
@RunWith(RobolectricTestRunner.class)
public class ShareDeleteTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.setUp();
        // The tests write into StoragePaths directories, so setup fails early if any of them is
        // missing.
        assertTrue(StoragePaths.hasRequiredDirs());
    }

    @After
    public void tearDown() {
        SearchTest.closeScreens();
    }

    /** A JPEG in dir, known to the media store as a device's scan would make it. */
    File photo(String dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        // ImageIO encodes a blank 64x48 RGB image as a real JPEG file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        // Registers the file so that media store queries on its path find it.
        MediaStoreProvider.scan(app, f);
        return f;
    }

    ViewerActivity viewer(File f) {
        Intent i = StoragePaths.createImageViewerIntent(app, new String[] {f.getPath()}, "t", "", false, true);
        // Opens the viewer on a single file.
        return SearchTest.start(ViewerActivity.class, i);
    }

    @Test
    public void deleteRemovesFileThumbnailAndRowThenClosesViewer() throws Exception {
        File f = photo(StoragePaths.scanImageDirPath, "del.jpg");
        // The thumbnail name is the first element of the file's media store info, so it is only
        // known after photo() has scanned the file.
        File thumb = new File(StoragePaths.filesDirPath,
                MediaFileUtils.queryFileInfo(app.getContentResolver(), f.getPath(), false)[0]);
        assertTrue(thumb.createNewFile());
        ViewerActivity v = viewer(f);

        // Menu item 4 opens the delete confirmation checked below.
        assertTrue(shadowOf(v).clickMenuItem(4));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(v.getString(R.string.n21_6_msg_delete_img), shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the services the confirmation started, then waits until the viewer finishes.
        Host.runStartedServices();
        waitFor(v::isFinishing);

        assertFalse(f.exists());
        assertFalse(thumb.exists());
        // Queries the media store by path: a count of 0 proves the row is gone as well as the
        // file.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://media/external/images/media"),
                null, "_data=?", new String[] {f.getPath()}, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(v.getString(R.string.n21_7_msg_delete_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareListsAppsAndStartsThePickedOneWithTheFile() throws Exception {
        ComponentName mail = Host.installShareApp();

        File f = photo(StoragePaths.scanImageDirPath, "share.jpg");
        ViewerActivity v = viewer(f);
        assertTrue(shadowOf(v).clickMenuItem(8));
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        int pos = 0;
        // Walks the chooser rows until one belongs to the installed share app; the app is assumed
        // to be listed.
        while (!((ResolveInfo) list.getItemAtPosition(pos)).activityInfo.packageName.equals(mail.getPackageName())) {
            pos++;
        }
        // performItemClick needs a row view, so the adapter builds the one for pos.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = shadowOf(v).getNextStartedActivity();
        assertEquals(mail, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send intent carries the photo as a file URI, and the viewer closes once the app is
        // started.
        assertEquals(Uri.fromFile(f), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(v.isFinishing());
    }

    @Test
    public void shareWithNoAppForTheTypeSaysSo() throws Exception {
        // No installed app handles this PDF's type, so Share shows the no-share message instead of
        // a list.
        String pdf = ViewerTest.pdf("noapp", 1, false);
        ViewerActivity v = SearchTest.start(ViewerActivity.class,
                StoragePaths.createPdfViewerIntent(app, pdf, null, "t", "", false, true));
        assertTrue(shadowOf(v).clickMenuItem(8));
        assertEquals(v.getString(R.string.n22_15_msg_no_share),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void viewFilterReloadsPickerWithScannedOrOtherImages() throws Exception {
        File scanned = photo(StoragePaths.scanImageDirPath, "scan.jpg");
        // One file goes in the scan folder and one in DCIM, so each filter choice should leave
        // exactly one.
        File camera = photo(Environment.getExternalStorageDirectory() + "/DCIM", "cam.jpg");
        ImageSelectActivity p = SearchTest.start(ImageSelectActivity.class, null);
        waitFor(() -> p.progressDialog == null);
        // The default view lists both files.
        assertEquals(2, p.imageList.getCount());

        // Filter choices 1 and 2 are paired by index with the file each should leave: 1 keeps the
        // scanned file and 2 keeps the camera file.
        int[] modes = {1, 2};
        File[] shown = {scanned, camera};
        for (int i = 0; i < modes.length; i++) {
            assertTrue(shadowOf(p).clickMenuItem(2));
            // The pick reloads the picker in the background, and progressDialog is null again once
            // that is done.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(modes[i]);
            shadowOf(Looper.getMainLooper()).idle();
            waitFor(() -> p.progressDialog == null);
            assertEquals(1, p.imageList.getCount());
            assertEquals(shown[i].getPath(), p.imageList.getName(0));
        }
    }
}
