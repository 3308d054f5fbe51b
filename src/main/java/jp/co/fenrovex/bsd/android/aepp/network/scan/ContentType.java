/*
 * Two content type constants, PHOTO and TEXT; PHOTO has ordinal 0.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

public enum ContentType {
    PHOTO,
    TEXT
}
