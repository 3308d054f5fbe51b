package scratchsearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import jp.co.fenrovex.bsd.android.aepp.network.*;
import jp.co.fenrovex.bsd.android.aepp.network.search.*;
import stubs.NetworkDeviceStub;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {
    @Test
    public void t() throws Exception {
        System.setProperty("aepp.broadcast", "127.0.0.1");
        NetworkDeviceStub d = new NetworkDeviceStub().start();
        try {
            System.out.println("IP=" + new PrinterSearcher().findIpByMac(d.mac));
            System.out.println("NAME=" + new PrinterDiscovery().findPrinterName("127.0.0.1"));
            System.out.println("PORTS=" + new PrinterDiscovery().listDeviceIds("127.0.0.1"));
            SearchClient c = new SearchClient();
            System.out.println("RUN=" + c.runSearch("127.0.0.1") + " " + c.getPrimaryResult() + " " + c.getSecondaryResult());
            System.out.println("LIST=" + new PrinterSearcher().searchPrinters(0));
        } finally { d.stop(); }
    }
}
