/*
 * Keeps one process-wide busy flag shared by every caller, because the field is static; acquire
 * and release are synchronized on the class, so the check and the change happen as one step.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

/**
 * スレッド間の排他制御を行うクラス
 */
public class BusyFlag {

    /**
     * 排他フラグ
     */
    private static boolean busy = false;

    /**
     * @return 取得出来たらtrue、それ以外はfalse
     */
    public synchronized static boolean acquire() {
        if (busy) {
            return false;
        } else {
            busy = true;
            return true;
        }
    }

    /**
     * @return 解除出来たらtrue、それ以外はfalse
     */
    public synchronized static boolean release() {
        // Releasing when not busy changes nothing and returns false, so a second release cannot be
        // told apart from a release that was never paired with an acquire.
        if (busy) {
            busy = false;
            return true;
        }
        return false;
    }
}
