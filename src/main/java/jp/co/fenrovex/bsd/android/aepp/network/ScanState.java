/*
 * Enumerates the stages a scan moves through, from idle to cancelled.
 */
package jp.co.fenrovex.bsd.android.aepp.network;

public enum ScanState {
	IDLE, SCANNING, FINISH, FATAL, CANCEL
}
