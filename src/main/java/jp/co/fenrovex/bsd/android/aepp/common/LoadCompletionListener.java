package jp.co.fenrovex.bsd.android.aepp.common;

/**
 * Called once a loader stopped with stopWithCallback has finished.
 */
public interface LoadCompletionListener {
    void notifyDone();
}
