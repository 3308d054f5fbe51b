package jp.co.fenrovex.bsd.android.aepp.network.scan;

/**
 * Enumeration of the phase of the scan process.
 *
 */
enum ScanPhase {
    /** Judging shading data making. */
    MAKE_SHADING_DATA_JUDGEMENT,

    /** Shading data making. */
    MAKE_SHADING_DATA,

    /** Scanning. */
    SCANNING,

    /** Carriage returning. */
    CARRIGE_RETURNNING,

    /** Other state. */
    OTHER_STATE,
}
