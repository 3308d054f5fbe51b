/*
 * Checked exception for scan failures, carrying only a message string.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

/**
 * Exception scanning.
 *
 */
public class ScanException extends Exception {

    public ScanException(String msg) {
        super(msg);
    }
}
