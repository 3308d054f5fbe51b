package jp.co.fenrovex.bsd.android.aepp.network.scan;

/**
 * The SCAN-command ID.
 *
 */
public enum ScanCommandType {
    /** Get status. */
    GETSTATUS,
    /** S2H. */
    S2H,
    /** Set parameters. */
    SETPARAMS,
    /** Start scan. */
    STARTSCAN,
    /** Get calibration. */
    GETCALIBRATION,
    /** Get scan line. */
    GETSCANLINE,
    /** RID. */
    RID,
    /** Stop scan. */
    STOP,
    /** Get error. */
    GETERROR,
}
