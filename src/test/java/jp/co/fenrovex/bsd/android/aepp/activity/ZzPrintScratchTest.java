package jp.co.fenrovex.bsd.android.aepp.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.MediaStoreProvider;
import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;

@RunWith(RobolectricTestRunner.class)
public class ZzPrintScratchTest {
    @Test
    public void run() throws Exception {
        PrintTest t = new PrintTest();
        t.setUp();
        java.io.File f = PrintTest.photo("p.jpg", true);
        android.net.Uri[] u = MediaStoreProvider.scan(t.app, f);
        System.out.println("DBG len=" + f.length() + " flag=" + MediaFileUtils.isReadableImage(t.app.getContentResolver(), u[0]));
        byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
        for (int i = 0; i + 1 < b.length; i++) if ((b[i] & 0xff) == 0xff && ((b[i+1] & 0xff) == 0xc0 || (b[i+1] & 0xff) == 0xc2)) System.out.println("DBG marker at " + i + " " + Integer.toHexString(b[i+1] & 0xff));
    }
}
