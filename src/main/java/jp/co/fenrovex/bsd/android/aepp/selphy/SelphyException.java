/*
 * Checked exception carrying a message, constructible only from within this package.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

public class SelphyException extends Exception {

    SelphyException (String detailMessage) {
        super(detailMessage);
    }
}
