package jp.co.fenrovex.bsd.android.aepp.activity;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ZzPrintScratchTest {
    @Test
    public void run() throws Exception {
        PrintTest t = new PrintTest();
        t.setUp();
        if (System.getProperty("withPrinter") != null) t.printer.start();
        t.storePrinter("a4", "glossy", "ON");
        PrinterMainActivity main = t.printScreen("image/jpeg", MediaStoreProvider.scan(t.app, PrintTest.photo("a.jpg")));
        main.findViewById(R.id.btn_print).performClick();
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            int[] st = main.printService.getStatus();
            System.out.println("DBG " + (System.currentTimeMillis() - t0) + " st=" + java.util.Arrays.toString(st) + " docs=" + t.printer.documents.size() + " req=" + t.printer.requests + " dlg=" + (PrintTest.shown() instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) PrintTest.shown()).getMessage() : PrintTest.shown()));
            if (st[0] == 4 || st[0] == 11) { Thread.sleep(2500); shadowOf(Looper.getMainLooper()).idle(); System.out.println("DBG dlg=" + (PrintTest.shown() instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) PrintTest.shown()).getMessage() : PrintTest.shown())); break; }
        }
        t.tearDown();
    }
}
