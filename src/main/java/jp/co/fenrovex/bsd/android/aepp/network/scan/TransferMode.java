package jp.co.fenrovex.bsd.android.aepp.network.scan;

/**
 * Enumeration of transfer mode types.
 *
 */
public enum TransferMode {

    /** Unknown mode. */
    UNKNOWN,

    /** PULL mode. */
    PULL,

    /** PUSH mode. */
    PUSH,

}
