/*
 * Paper size constants, several in LAND and PORT pairs, ending with NOT_SUPPORTED.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

public enum PaperSize {
    BOOKALL,
    CARD,
    LAND_L,
    PORT_L,
    LAND_4x6,
    PORT_4x6,
    LAND_HAGAKI,
    PORT_HAGAKI,
    LAND_2L,
    PORT_2L,
    A5,
    B5,
    A4,
    LETTER,
    LEGAL,
    NOT_SUPPORTED,
}
