package jp.co.fenrovex.bsd.android.aepp.network.scan;

/**
 * Enumeration of the reason for cancellation.
 *
 */
public enum CancelReason {
    /** No setting. */
    NOSETTING,
    /** User cancel. */
    USERCANCEL,
}
