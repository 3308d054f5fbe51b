/*
 * Reply classes from ScanPacketHandler; ERROR also covers short replies.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

public enum ScanResponseCode
{
    OK, 
    NG, 
    BUSY, 
    ERROR;
}
