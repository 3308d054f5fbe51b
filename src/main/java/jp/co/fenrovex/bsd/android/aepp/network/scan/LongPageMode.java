/*
 * Three long-page settings; ScanPdfWriter checks ENABLE_LONG's duplex code to decide page
 * rotation.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

public enum LongPageMode {
    DISABLE,
    ENABLE_SHORT,
    ENABLE_LONG
}
