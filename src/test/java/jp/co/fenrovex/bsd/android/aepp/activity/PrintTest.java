package jp.co.fenrovex.bsd.android.aepp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.Host;
import stubs.MediaStoreProvider;

/** Photo printing: the picker, the print screen and printing to the stand-in network printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        System.setProperty("aepp.broadcast", "127.0.0.1");
        Host.setUp();
        MediaStoreProvider.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A camera photo: a real JPEG file in the DCIM folder. */
    static File photo(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    @Test
    public void pickerListsMediaStoreJpegsAndSendsSelection() throws Exception {
        Uri[] uris = MediaStoreProvider.scan(app, photo("a.jpg"), photo("b.jpg"));
        ImageSelectActivity a = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        System.out.println("DBG state=" + Environment.getExternalStorageState() + " uris=" + Arrays.toString(uris));
        android.database.Cursor c = app.getContentResolver().query(CanonEPP_Provider.uriForMimeType("image/jpeg"), CanonEPP_Provider.columnsForMimeType("image/jpeg"), null, null, "_id");
        System.out.println("DBG rows=" + c.getCount() + " uri=" + CanonEPP_Provider.uriForMimeType("image/jpeg"));
        waitFor(() -> a.progressDialog == null);
        System.out.println("DBG count=" + a.imageList.getCount());
        GridView grid = a.findViewById(R.id.imgS_GridView);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(String.format(a.getString(R.string.n3_3_images), 1),
                ((TextView) a.findViewById(R.id.imgS_num_select)).getText().toString());
        a.findViewById(R.id.imgS_btn_print).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PrinterMainActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Uri> sent = next.getParcelableArrayListExtra("jp.co.fenrovex.bsd.android.aepp.intent.EXTRA_STREAM_AEPP");
        assertEquals(Arrays.asList(uris[1]), sent);
    }
}
