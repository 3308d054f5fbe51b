package jp.co.fenrovex.bsd.android.aepp.activity;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.MediaStoreProvider;
import jp.co.fenrovex.bsd.android.aepp.common.*;

@RunWith(RobolectricTestRunner.class)
public class ZzPrintScratchTest {
    @Test
    public void run() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PrintTest t = new PrintTest();
        t.setUp();
        java.io.File f = PrintTest.photo("a.jpg");
        android.net.Uri[] u = MediaStoreProvider.scan(t.app, f);
        System.out.println("DBG decode=" + ImageUtils.decodeBitmapDefaultConfig(f.getPath(), 95, 0) + " info=" + java.util.Arrays.toString(MediaFileUtils.queryFileInfo(t.app.getContentResolver(), f.getPath(), true)));
        ImageSelectActivity a = t.picker();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { for (StackTraceElement el : e.getValue()) if (el.toString().contains("ThumbnailLoader")) { System.out.println("DBG thread " + e.getKey() + java.util.Arrays.toString(e.getValue())); break; } }
        for (int i = 0; i < 4; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
 StringBuilder sb = new StringBuilder();
            for (String n : new String[]{"pendingQueue","loadedIndexes","windowStart","windowEnd","cacheSize","running","cancelled","convertedPaths"}) { java.lang.reflect.Field fl = ThumbnailLoader.class.getDeclaredField(n); fl.setAccessible(true); sb.append(n).append('=').append(fl.get(a.thumbnailLoader)).append(' '); }
            System.out.println("DBG " + sb);
            System.out.println("DBG st=" + a.thumbnailLoader.getStatus() + " bm=" + a.thumbnailLoader.getBitmap(0) + " fin=" + a.thumbnailLoader.isFinished() + " sf=" + a.savedFirst + " sl=" + a.savedLast + " init=" + a.initialScroll);
        }
    }
}
