/*
 * States read from byte 3 of a busy reply by ScanPacketHandler.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

public enum ScanDeviceState
{
    IDLE, 
    PC_SCANNING, 
    RETRY, 
    DEVICE_BUSY, 
    POWER_ON_INIT, 
    ERROR;
}
