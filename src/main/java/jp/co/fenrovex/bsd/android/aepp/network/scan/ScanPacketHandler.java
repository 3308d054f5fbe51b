/*
 * Classifies raw scanner replies by their leading bytes and keeps the latest result and device
 * state for callers to read. The shared parseResponse(byte[]) handles the common OK, NG and busy
 * prefixes. A concrete subclass builds each command's request and parses command-specific replies
 * through the abstract methods. The checksum helper gives the byte that makes a byte range sum to
 * zero modulo 256.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;

public abstract class ScanPacketHandler
{
    private static final byte[] okHeader;
    private static final byte[] ngHeader;
    private static final byte[] busyHeader;
    /**
     * Reset to ERROR at the start of every parseResponse(byte[]) call.
     */
    private ScanResponseCode result;
    /**
     * Only a reply with the busy prefix updates this. Any other reply leaves the previous value in
     * place, so it is meaningful only after a BUSY result.
     */
    private ScanDeviceState deviceState;

    public ScanPacketHandler() {
        this.result = ScanResponseCode.ERROR;
        this.deviceState = ScanDeviceState.ERROR;
    }

    /**
     * Adds the bytes with byte wraparound and returns the two's-complement negation, so the range
     * plus the checksum sums to 0 modulo 256. For example, {1, 2, 3} sums to 6 and gives -6. A
     * range that runs past the array end throws "fatal".
     */
    public byte checksum(final byte[] array, int offset, final int length) throws ScanException {
        if (array.length < offset + length) {
            throw new ScanException("fatal");
        }
        byte b = 0;
        for (int j = offset; j < offset + length; ++j) {
            b += array[j];
        }
        return (byte)(~b + 1);
    }

    public ScanDeviceState getDeviceState() {
        return this.deviceState;
    }

    public ScanResponseCode parseResponse(final byte[] array) {
        this.result = ScanResponseCode.ERROR;
        // A reply under 8 bytes is ERROR before any prefix is compared, which also keeps the later
        // read of byte 3 in range.
        if (array.length < 8) {
            return this.result;
        }
        // Each header is compared over its own length. OK and NG therefore need all 8 bytes to
        // match, while busy matches on 3 bytes and leaves byte 3 free to carry the state.
        if (ByteUtils.compareBytes(array, ScanPacketHandler.okHeader, ScanPacketHandler.okHeader.length) == 0) {
            this.result = ScanResponseCode.OK;
            return this.result;
        }
        if (ByteUtils.compareBytes(array, ScanPacketHandler.ngHeader, ScanPacketHandler.ngHeader.length) == 0) {
            this.result = ScanResponseCode.NG;
            return this.result;
        }
        if (ByteUtils.compareBytes(array, ScanPacketHandler.busyHeader, ScanPacketHandler.busyHeader.length) == 0) {
            this.result = ScanResponseCode.BUSY;
            // Byte 3 is a signed Java byte, so the negative labels match high byte values. An
            // unlisted value sets the ERROR state while the result stays BUSY.
            switch (array[3]) {
                case 0: {
                    this.deviceState = ScanDeviceState.IDLE;
                    break;
                }
                case 33: {
                    this.deviceState = ScanDeviceState.PC_SCANNING;
                    break;
                }
                case 34:
                case 35: {
                    this.deviceState = ScanDeviceState.RETRY;
                    break;
                }
                case -18: {
                    this.deviceState = ScanDeviceState.DEVICE_BUSY;
                    break;
                }
                case -1: {
                    this.deviceState = ScanDeviceState.POWER_ON_INIT;
                    break;
                }
                default: {
                    this.deviceState = ScanDeviceState.ERROR;
                    break;
                }
            }
        }
        else {
            this.result = ScanResponseCode.ERROR;
        }
        return this.result;
    }

    public abstract ScanResponseCode parseResponse(ScanCommandType commandId, byte[] responseBuffer, int bufferLength);

    public abstract void setScanParams(ScanParams value);

    public abstract byte[] getRequest(ScanCommandType commandId);

    public abstract int getSourceType();

    public abstract boolean shouldUseBothSides();

    static {
        // Prefix templates compared against the start of each reply.
        okHeader = new byte[] { 6, 6, 0, 0, 0, 0, 0, 0 };
        ngHeader = new byte[] { 21, 21, 0, 0, 0, 0, 0, 0 };
        busyHeader = new byte[] { 20, 20, 0 };
    }
}
