package jp.co.fenrovex.bsd.android.aepp.network;

/**
 * Direction of a scan dimension: X is the width, Y the height.
 */
public enum Axis {
    X, Y
}
