package jp.co.fenrovex.bsd.android.aepp.network;

/**
 * Marker for the classes that take part in the printer and scanner exchanges.
 */
public interface PrinterMessage {
}
