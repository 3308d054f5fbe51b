/*
 * Labels the kind of operation; PrintThread passes PRINT to the job tracker.
 */
package jp.co.fenrovex.bsd.android.aepp.network;

public enum OperationType {
	PRINT, SCAN, SEARCH, UNKNOWN,
	SELPHY
}
