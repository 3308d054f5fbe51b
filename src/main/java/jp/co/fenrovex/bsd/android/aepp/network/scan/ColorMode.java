/*
 * Two colour mode constants, RGB and GRAY; RGB has ordinal 0.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

public enum ColorMode {
    RGB,
    GRAY
}
