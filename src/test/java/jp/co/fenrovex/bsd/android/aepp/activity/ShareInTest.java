/*
 * Covers JPEGs shared into the app from elsewhere. EulaActivity takes the share intent, copies
 * content URIs from other apps into the temp folder on a loader thread behind a progress dialog,
 * and reports unusable input with format or limit messages. It then starts PrinterMainActivity
 * with the usable files. The before method accepts the EULA, and other apps' content is served
 * through input-stream suppliers registered on the shadow content resolver.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;
import stubs.Host;

/** Another app shares JPEGs into the app (EulaActivity behind the accepted EULA). */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest {
    /** A JPEG header whose frame marker is SOF0 (baseline) or SOF2 (progressive). */
    static byte[] jpeg(boolean baseline) {
        // Returns a new array on each call, so every supplied stream and every length check gets
        // its own bytes. Only the frame marker byte differs between the two variants.
        return new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 4, 0, 0,
                (byte) 0xFF, (byte) (baseline ? 0xC0 : 0xC2), 0, 2, (byte) 0xFF, (byte) 0xD9};
    }

    /** Writes a baseline JPEG header to the file, making its folder first. */
    static File baselineJpeg(File file) throws Exception {
        // Creates the folder first, because DCIM or the temp folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(true));
        }
        return file;
    }

    Context ctx;

    @Before
    public void acceptEula() {
        ctx = RuntimeEnvironment.getApplication();
        Host.setUp();
        assertTrue(StoragePaths.hasRequiredDirs());
        // commit() writes synchronously, so EulaActivity sees the accepted flag when it starts.
        ctx.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
    }

    @After
    public void tearDown() {
        SearchTest.closeScreens();
    }

    /** Starts the app's handler of the share (EulaActivity) and waits for the loader thread. */
    EulaActivity share(Intent intent) throws Exception {
        // Sets the type and package so resolution stays inside the app, then asserts that
        // EulaActivity is the handler.
        intent.setType("image/jpeg").setPackage(ctx.getPackageName());
        assertEquals(EulaActivity.class.getName(), ctx.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        EulaActivity a = SearchTest.start(EulaActivity.class, intent);
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds, idling the looper each time
        // until the loader clears progressDialog. It does not assert, so each caller checks the
        // outcome itself.
        for (int i = 0; i < 250 && a.progressDialog != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    Uri fromOtherApp(String name, boolean baseline) {
        Uri uri = Uri.parse("content://other.app/" + name);
        // Each open of this URI gets a fresh stream of the chosen header.
        shadowOf(ctx.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(jpeg(baseline)));
        return uri;
    }

    @Test
    public void readableJpegsGoToPrintScreenAfterFormatError() throws Exception {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(fromOtherApp("a.jpg", true));
        uris.add(fromOtherApp("b.jpg", false));
        EulaActivity a = share(new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The baseline and progressive copies give the format message with 2 and 1 as its
        // arguments.
        assertEquals(a.getString(R.string.n43_6_msg_format_err, 2, 1), shadowOf(dialog).getMessage());
        // Dismissing the error lets the flow go on to the print screen.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        Intent print = shadowOf(a).getNextStartedActivity();
        assertEquals(PrinterMainActivity.class.getName(), print.getComponent().getClassName());
        // Writes the intent to a Parcel and reads it back, so the stream list is read the way a
        // receiving process would see it.
        Parcel p = Parcel.obtain();
        print.writeToParcel(p, 0);
        p.setDataPosition(0);
        ArrayList<Uri> sent = Intent.CREATOR.createFromParcel(p).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only one URI is passed on: the baseline file, copied into the temp folder. Its length
        // shows the copy holds the full baseline header.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getPath().startsWith(StoragePaths.tempDirPath));
        assertEquals(jpeg(true).length, new File(sent.get(0).getPath()).length());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelStopsAndDeletesCopies() throws Exception {
        // opened shows that the loader is inside the first read, and cancelled holds that read
        // until the cancel click has been handled.
        CountDownLatch opened = new CountDownLatch(1), cancelled = new CountDownLatch(1);
        Uri slow = Uri.parse("content://other.app/slow.jpg");
        shadowOf(ctx.getContentResolver()).registerInputStreamSupplier(slow, () -> {
            opened.countDown();
            try {
                cancelled.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return new ByteArrayInputStream(jpeg(true));
        });
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(slow);
        uris.add(fromOtherApp("c.jpg", true));
        // Counts the temp files before the share, so after the cancel an equal count shows no copy
        // was left behind.
        int copies = new File(StoragePaths.tempDirPath).list().length;
        EulaActivity a = SearchTest.start(EulaActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        assertTrue(opened.await(5, TimeUnit.SECONDS));
        a.progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The blocked read is released only after the cancel, so the loader carries on with the
        // cancellation already in place.
        cancelled.countDown();
        for (int i = 0; i < 250 && a.progressDialog != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        // No print screen is started after a cancel.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(copies, new File(StoragePaths.tempDirPath).list().length);
    }

    @Test
    public void printScreenDeletesOnlyTheTempCopiesWhenClosed() throws Exception {
        // One copy sits in the temp folder and one file sits outside it. Closing the print screen
        // must delete only the temp copy.
        File copy = new File(StoragePaths.tempDirPath, "temp_1.jpg");
        File own = new File(Environment.getExternalStorageDirectory(), "DCIM/own.jpg");
        baselineJpeg(copy);
        baselineJpeg(own);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.fromFile(copy));
        uris.add(Uri.fromFile(own));
        // Built and destroyed at once, so it is not added to the shared screen list.
        Robolectric.buildActivity(PrinterMainActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)).setup().destroy();
        // The delete may finish after destroy() returns, so existence is polled for up to about 5
        // seconds.
        for (int i = 0; i < 250 && copy.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(copy.exists());
        assertTrue(own.exists());
    }

    @Test
    public void sendMultipleWithoutStreamShowsFormatErrorAll() throws Exception {
        // A send with no EXTRA_STREAM at all gives the all-format error, and dismissing it
        // finishes the screen with no print screen.
        EulaActivity a = share(new Intent(Intent.ACTION_SEND_MULTIPLE));
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.n43_4_msg_format_err_all), shadowOf((AlertDialog) dialog).getMessage());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void moreThan39ImagesShowsLimit() throws Exception {
        File local = baselineJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/x.jpg"));
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Forty URIs of one local file is one more than the 39 given to the limit message.
        for (int i = 0; i < 40; i++) {
            uris.add(Uri.fromFile(local));
        }
        EulaActivity a = share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        assertEquals(a.getString(R.string.n43_2_msg_limit_page_other, 39),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void singleLocalJpegOpensPrintScreenDirectly() throws Exception {
        File local = baselineJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/y.jpg"));
        // A single local file URI is passed on unchanged, with no temp copy, as the first entry of
        // a list extra even though ACTION_SEND sent one stream.
        EulaActivity a = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(local)));
        ArrayList<Uri> sent = shadowOf(a).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(local), sent.get(0));
    }
}
