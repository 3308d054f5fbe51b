package jp.co.fenrovex.bsd.android.aepp.network.scan;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.network.Axis;
import jp.co.fenrovex.bsd.android.aepp.network.DocumentSource;

/**
 * A command for the scan operation.
 * <p>
 * This class has various conversion methods to convert between byte sequences and the scan commands.
 *
 */
public class ScanCommand extends ScanPacketHandler {
    // GETSTATUS request, 16 bytes.
    private static final byte[] statusRequest = { (byte) 0xf3, 0x20, // header
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00,
        0x10,
    };

    // S2H request, 16 bytes. Byte 3 holds the transfer mode.
    private static final byte[] s2hRequest = { (byte) 0xdb, 0x20, // header
        0x00, 0x01, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00,
    };

    // SETPARAMS template, 72 bytes.
    private static final byte[] setParamsTemplate = { (byte) 0xd8, 0x20, // header
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x38, // 8-15
        0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, // 16-23
        (byte) 0x80, 0x4b, (byte) 0x80, 0x4b, 0x00, 0x00, 0x00, 0x00, // 24-31
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02, 0x6b, // 32-39
        0x00, 0x00, 0x03, 0x6c, 0x08, 0x18, 0x00, 0x01, // 40-47
        (byte) 0xff, (byte) 0x83, 0x00, 0x02, 0x01, 0x00, 0x00, 0x00, // 48-55
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // 56-63
        0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xe3, // 64-71
    };

    // STARTSCAN request, 16 bytes.
    private static final byte[] startScanRequest = { (byte) 0xd9, 0x20, // header
        0x00, 0x01, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00,
    };

    // GETCALIBRATION request, 16 bytes.
    private static final byte[] calibrationRequest = { (byte) 0xda, 0x20, // header
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x08,
    };

    // GETSCANLINE request, 16 bytes.
    private static final byte[] scanLineRequest = { (byte) 0xdc, 0x20, // header
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x08,
    };

    // STOP request, 16 bytes. Byte 6 holds the cancel reason.
    private static final byte[] stopRequest = { (byte) 0xef, 0x20, // header
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00,
    };

    // RID request, 16 bytes. Bytes 12-15 hold the request ID.
    private static final byte ridRequest[] = { (byte) 0xd4, 0x20, // header
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x08, 0x00, 0x00,
    };

    // GETERROR request, 16 bytes.
    private static final byte errorRequest[] = { (byte) 0xFF, 0x20, // header
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x10,
    };

    /**
     * True only after a status response of at least 24 bytes was parsed; each status parse clears
     * it first, while the other status fields keep their last values.
     */
    private boolean hasStatus = false;

    // Flags in the status response.
    private byte statusFlags;

    // Device code in the status response.
    private byte deviceCode;

    // Job status in the status response.
    private byte jobStatus;

    // Device status in the status response.
    private byte deviceStatus;

    // Extra status in the status response.
    private byte extraStatusA;

    // Extra status in the status response.
    private byte extraStatusB;

    // Data length in the status response.
    private int dataLength;

    // Scan settings.
    private ScanParams scanParams;

    /**
     * PULL by default, so the S2H request carries 0x01 in byte 3 unless the mode is changed.
     */
    private TransferMode transferMode = TransferMode.PULL;

    // The byte stream of the scan settings command (SET_PARAMS).
    private byte[] commandBuffer = new byte[72];

    // Values in the responses from GETCALIBRATION.
    private byte scanState = 0;

    // Current line number.
    private long lineNumber = 0;

    // Cancel reason sent with the STOP request.
    private CancelReason cancelState = CancelReason.NOSETTING;

    // Request ID for the RID request
    private long requestId = 0x100008;

    // Values in the responses from RID.
    private byte ridStatus = 0;
    /**
     * Both RID values are zeroed at the start of every RID parse, so a rejected response reads as
     * status 0 and value 0.
     */
    private long ridValue = 0;

    // Error kind
    private int errorCategory = 0;
    /**
     * Zeroed before each error parse; a rejected error response leaves category 0, which
     * getErrorKind reports as "fatal".
     */
    private int errorCode = 0;

    /**
     * 応答を解析する.
     *
     * @param response read from network
     * @param length the length of the response
     * @return response code
     */
    private ScanResponseCode validateResponse(byte[] response, int length) {
        ScanResponseCode status = ScanResponseCode.ERROR;
        // Fewer than 8 bytes is reported as ERROR without looking at the header.
        if (length < 8) {
            return status;
        }

        status = parseResponse(response);

        return status;
    }

    /**
     * スキャンステータスの応答を解析する.
     *
     * @param response read from network
     * @param length the length of the response
     * @return response code
     */
    private ScanResponseCode parseStatus(byte[] response, int length) {
        hasStatus = false;
        ScanResponseCode status = validateResponse(response, length);

        if (ScanResponseCode.OK == status) {
            // Fields up to byte 22 are read below, so a shorter but well-formed response is still
            // an ERROR.
            if (length < 24) {
                status = ScanResponseCode.ERROR;

            } else {
                statusFlags = response[8];
                deviceCode = response[9];
                jobStatus = response[10];
                deviceStatus = response[18];
                extraStatusA = response[19];
                extraStatusB = response[20];
                // Big-endian unsigned 16 bits, 0..65535; bytes 0x01, 0x00 give 256.
                dataLength = ByteUtils.toUnsigned(response[21]) * 256
                    + ByteUtils.toUnsigned(response[22]);

                hasStatus = true;
            }
        }

        return status;
    }

    /**
     * 初期化スキャンコマンドの応答を解析する.
     *
     * @param response read from network
     * @param length the length of the response
     * @return response code
     */
    private ScanResponseCode parseCalibration(byte[] response, int length) {
        ScanResponseCode status = validateResponse(response, length);

        if (ScanResponseCode.OK == status) {
            // On any failure scanState keeps its previous value; it is not reset.
            if (length < 16) {
                status = ScanResponseCode.ERROR;

            } else {
                scanState = response[8];
            }
        }

        return status;
    }

    /**
     * スキャンコマンドの応答を解析する.
     *
     * @param response read from network
     * @param length the length of the response
     * @return response code
     */
    private ScanResponseCode parseScanLine(byte[] response, int length) {
        ScanResponseCode status = ScanResponseCode.ERROR;
        if (length < 8) {
            return status;
        }

        status = parseResponse(response);

        if (ScanResponseCode.OK == status) {
            if (length < 16) {
                status = ScanResponseCode.ERROR;
            } else {
                lineNumber = ByteUtils.toUnsigned(response[8]) * 16777216
                            + ByteUtils.toUnsigned(response[9]) * 65536
                            + ByteUtils.toUnsigned(response[10]) * 256
                            + ByteUtils.toUnsigned(response[11]);
            }
        }

        return status;
    }

    /**
     * RIDの応答を解析する.
     *
     * @param response read from network
     * @param length the length of the response
     * @return response code
     */
    private ScanResponseCode parseRid(byte[] response, int length) {
        ScanResponseCode status = ScanResponseCode.ERROR;
        ridStatus = 0;
        ridValue = 0;
        status = validateResponse(response, length);

        if (ScanResponseCode.OK == status) {
            if (length < 16) {
                status = ScanResponseCode.ERROR;
            } else {
                ridStatus = response[8];
                // Big-endian from bytes 12-15, read after the 16-byte minimum has been checked.
                ridValue = ByteUtils.toUnsigned(response[12]) * 16777216
                            + ByteUtils.toUnsigned(response[13]) * 65536
                            + ByteUtils.toUnsigned(response[14]) * 256
                            + ByteUtils.toUnsigned(response[15]);
            }
        }
        return status;
    }

    /**
     * エラー取得コマンドの応答を解析する.
     *
     * @param response read from network
     * @param length the length of the response
     * @return response code
     */
    private ScanResponseCode parseError(byte[] response, int length) {
        // The first eight bytes must match this tag exactly; any other header is rejected before
        // the length and type checks.
        byte[] headTagByte = { 0x06, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
        errorCategory = 0;
        errorCode = 0;

        // Check length
        ScanResponseCode status = ScanResponseCode.ERROR;

        if (length < 8) {
            return status;
        }

        // Check packet header
        if (0 != ByteUtils.compareBytes(response, headTagByte, headTagByte.length)) {
            return status;
        }

        // Check length, up to the unique code in bytes 20-21
        if (length < 22) {
            return status;
        }

        // Check error type
        if (0x70 != ByteUtils.toUnsigned(response[8])) {
            return status;
        }

        // Check type length
        if (0x06 != ByteUtils.toUnsigned(response[15])) {
            return status;
        }

        // Set category code
        errorCategory = ByteUtils.toUnsigned(response[10]) & 0x0F;

        // Set unique code
        errorCode = ByteUtils.toUnsigned(response[20]) * 256
                    + ByteUtils.toUnsigned(response[21]);

        status = ScanResponseCode.OK;

        return status;
    }

    private byte[] getErrorRequest() {
        return errorRequest;
    }

    @Override
    public ScanResponseCode parseResponse(ScanCommandType commandId, byte[] responseBuffer,
                                          int bufferLength) {
        // A command type with no branch, including null, returns ERROR because the comparisons use
        // ==.
        ScanResponseCode code = ScanResponseCode.ERROR;
        if (commandId == ScanCommandType.GETSTATUS) {
            code = parseStatus(responseBuffer, bufferLength);

        } else if (commandId == ScanCommandType.GETCALIBRATION) {
            code = parseCalibration(responseBuffer, bufferLength);

        } else if (commandId == ScanCommandType.GETSCANLINE) {
            code = parseScanLine(responseBuffer, bufferLength);

        } else if (commandId == ScanCommandType.RID) {
            code = parseRid(responseBuffer, bufferLength);

        } else if (commandId == ScanCommandType.S2H || commandId == ScanCommandType.SETPARAMS
            || commandId == ScanCommandType.STARTSCAN || commandId == ScanCommandType.STOP) {
            code = validateResponse(responseBuffer, bufferLength);

        } else if (commandId == ScanCommandType.GETERROR) {
            code = parseError(responseBuffer, bufferLength);

        }

        return code;
    }

    @Override
    public void setScanParams(ScanParams value) {
        scanParams = value;
    }

    @Override
    public byte[] getRequest(ScanCommandType commandId) {
        // Null is returned for an unmatched type. The arrays returned are the class's own static
        // buffers, not copies, and S2H, STOP and RID write into them before returning.
        byte[] requestPacket = null;
        if (commandId == ScanCommandType.GETSTATUS) {
            requestPacket = statusRequest;

        } else if (commandId == ScanCommandType.S2H) {
            requestPacket = getS2hRequest();

        } else if (commandId == ScanCommandType.SETPARAMS) {
            requestPacket = getSetParamsCommand();

        } else if (commandId == ScanCommandType.STARTSCAN) {
            requestPacket = getStartScanRequest();

        } else if (commandId == ScanCommandType.GETCALIBRATION) {
            requestPacket = calibrationRequest;

        } else if (commandId == ScanCommandType.GETSCANLINE) {
            requestPacket = scanLineRequest;

        } else if (commandId == ScanCommandType.RID) {
            requestPacket = getRidRequest();

        } else if (commandId == ScanCommandType.STOP) {
            requestPacket = getStopRequest();

        } else if (commandId == ScanCommandType.GETERROR) {
            requestPacket = getErrorRequest();
        }

        return requestPacket;
    }

    /**
     * Get the name of the scan job to continue.
     *
     * @return the job name, or null for a new job
     */
    public String getJobName() {
        return null == scanParams ? null : scanParams.getJobName();
    }

    /**
     * Get the index of the job's first page.
     *
     * @return the page index.
     */
    public int getPageIndex() {
        return null == scanParams ? 0 : scanParams.getPageIndex();
    }

    /**
     * Get the scanner's MAC address as a byte sequence.
     *
     * @return the MAC address.
     */
    public byte[] getMacAddress() {
        return null == scanParams ? null : scanParams.getMacAddress();
    }

    /**
     * Get the state of the scanner device from the last status response. The state of a BUSY
     * reply is the base class's getDeviceState.
     *
     * @return the state of the scanner device.
     */
    public ScanDeviceState getStatusDeviceState() {
        ScanDeviceState state;
        // Before any status has been parsed deviceStatus is 0, so this reports IDLE. Codes 0x22
        // and 0x23 both map to RETRY, and any unlisted code maps to ERROR.
        switch (deviceStatus) {
            case 0:
                state = ScanDeviceState.IDLE;
                break;
            case (byte) 0xee:
                state = ScanDeviceState.DEVICE_BUSY;
                break;
            case (byte) 0xff:
                state = ScanDeviceState.POWER_ON_INIT;
                break;
            case 0x21:
                state = ScanDeviceState.PC_SCANNING;
                break;
            case 0x22:
                state = ScanDeviceState.RETRY;
                break;
            case 0x23:
                state = ScanDeviceState.RETRY;
                break;
            default:
                state = ScanDeviceState.ERROR;
                break;
        }

        return state;
    }

    /**
     * Get the source type code from the status flags.
     *
     * @return 3 if bit3 is set, 2 if bit1 is set, 1 if bit0 is set, otherwise 0.
     */
    @Override
    public int getSourceType() {
        // Every branch overwrites this initial value. Bits are tested in priority order bit3,
        // bit1, bit0, so flags 0x0A give 3 and flags 0x03 give 2. With no status parsed, the flags
        // are 0 and the result is 0.
        int sourceCode = 2;
        if ((statusFlags & 0x08) == 0x08) {
            sourceCode = 3;
        } else if ((statusFlags & 0x02) == 0x02) {
            sourceCode = 2;
        } else if ((statusFlags & 0x01) == 0x01) {
            sourceCode = 1;
        } else {
            AppLog.log("");
            sourceCode = 0;
        }
        return sourceCode;
    }

    /**
     * Get a S2H Request command.
     *
     * @return the S2H request command.
     */
    public byte[] getS2hRequest() {

        byte[] request = s2hRequest;

        // This writes into the shared static array, so the mode byte stays set for later calls and
        // for every instance.
        if (transferMode == TransferMode.UNKNOWN) {
            request[3] = 0x00;

        } else if (transferMode == TransferMode.PULL) {
            request[3] = 0x01;

        } else if (transferMode == TransferMode.PUSH) {
            request[3] = 0x02;

        }
        return request;
    }

    /**
     * Build the Set Parameters command.
     *
     * @return the source type.
     * @throws ScanException declared for callers of this command.
     */
    public DocumentSource buildSetParams() throws ScanException {

        // Restoring the template first gives every byte not written below its template value:
        // header bytes 2-15, bytes 54-57 and 66-70. It also clears anything left over from a
        // previous build.
        System.arraycopy(setParamsTemplate, 0, commandBuffer, 0, setParamsTemplate.length);

        // BOOK is kept when a job name is present. Only without one is the source taken from the
        // params using the device code from the last status.
        DocumentSource source = DocumentSource.BOOK;
        if (null == getJobName()) {
            source = scanParams.getSourceType(deviceCode);
        }

        // 16 Source code
        commandBuffer[16] = scanParams.getSourceCode(source);
        // 17
        commandBuffer[17] = (byte) 0x00;
        // 18 Source code for both sides
        commandBuffer[18] = scanParams.getSidesCode(source);

        // 19-23
        commandBuffer[19] = (byte) 0x01;
        commandBuffer[20] = (byte) 0x00;
        commandBuffer[21] = (byte) 0x01;
        commandBuffer[22] = (byte) 0x00;
        commandBuffer[23] = (byte) 0x00;

        // 24/25 Dpi value
        int code = scanParams.getDeviceCodeForDpi();
        // The 16-bit value is written big-endian twice, at 24/25 and 26/27; 0x012C gives 0x01,
        // 0x2C in both pairs.
        commandBuffer[24] = (byte) ((code & 0xff00) >>> 8);
        commandBuffer[25] = (byte) (code & 0xff);
        // 26/27 Dpi value
        commandBuffer[26] = (byte) ((code & 0xff00) >>> 8);
        commandBuffer[27] = (byte) (code & 0xff);

        // 28-31 X pixel difference
        long diff = scanParams.getPixelDifference(source, Axis.X);
        // Only the low 32 bits are sent, big-endian; 0x1234 gives 00 00 12 34.
        commandBuffer[28] = (byte) ((diff & 0xff000000L) >>> 24);
        commandBuffer[29] = (byte) ((diff & 0xff0000L) >>> 16);
        commandBuffer[30] = (byte) ((diff & 0xff00L) >>> 8);
        commandBuffer[31] = (byte) (diff & 0xffL);
        // 32-35 Y pixel difference
        diff = scanParams.getPixelDifference(source, Axis.Y);
        commandBuffer[32] = (byte) ((diff & 0xff000000L) >>> 24);
        commandBuffer[33] = (byte) ((diff & 0xff0000L) >>> 16);
        commandBuffer[34] = (byte) ((diff & 0xff00L) >>> 8);
        commandBuffer[35] = (byte) (diff & 0xffL);
        // 36-39 X pixel dimension
        diff = scanParams.getScanDimension(source, Axis.X);
        commandBuffer[36] = (byte) ((diff & 0xff000000L) >>> 24);
        commandBuffer[37] = (byte) ((diff & 0xff0000L) >>> 16);
        commandBuffer[38] = (byte) ((diff & 0xff00L) >>> 8);
        commandBuffer[39] = (byte) (diff & 0xffL);
        // 40-43 Y pixel dimension
        diff = scanParams.getScanDimension(source, Axis.Y);
        commandBuffer[40] = (byte) ((diff & 0xff000000L) >>> 24);
        commandBuffer[41] = (byte) ((diff & 0xff0000L) >>> 16);
        commandBuffer[42] = (byte) ((diff & 0xff00L) >>> 8);
        commandBuffer[43] = (byte) (diff & 0xffL);

        // 44-45
        commandBuffer[44] = scanParams.getColorBitDepth();
        commandBuffer[45] = scanParams.getBitDepth();

        // 46-47
        commandBuffer[46] = 0x00;
        commandBuffer[47] = 0x01;

        // 48-50 device code
        commandBuffer[48] = (byte) 0xff;
        // Only the low 16 bits of the device code are sent, high byte first, after the fixed 0xff
        // in byte 48.
        code = scanParams.getDeviceCode();
        commandBuffer[49] = (byte) ((code & 0xff00) >> 8);
        commandBuffer[50] = (byte) (code & 0xff);

        // 51-53
        commandBuffer[51] = (byte) 0x02;
        commandBuffer[52] = (byte) 0x01;
        commandBuffer[53] = (byte) 0x00;
        // 58-59
        commandBuffer[58] = (byte) 0x00;
        commandBuffer[59] = (byte) 0x00;
        // 60-61
        commandBuffer[60] = scanParams.getContentTypeFlag();
        commandBuffer[61] = (byte) 0x01;
        // 62-63
        commandBuffer[62] = (byte) 0x00;
        commandBuffer[63] = (byte) 0x00;
        // 64
        commandBuffer[64] = scanParams.getContentTypeByte();
        // 65
        commandBuffer[65] = (byte) 0x00;
        // 71 checksum over bytes 16-70
        commandBuffer[71] = checksum(commandBuffer, 16, 55);

        // The 55 bytes from 16 end just before byte 71. Any field written after this call would
        // not be covered by the checksum.
        return source;
    }

    /**
     * Get the Set Parameters command.
     *
     * @return the Set Parameters command.
     */
    public byte[] getSetParamsCommand() {
        return commandBuffer;
    }

    /**
     * Get the Start Scan command.
     *
     * @return the Start Scan command.
     */
    public byte[] getStartScanRequest() {
        return startScanRequest;
    }

    /**
     * Get the scan phase.
     *
     * @return the scan phase of this scan.
     */
    public ScanPhase getScanPhase() {
        ScanPhase phase;
        // scanState starts at 0, so before any calibration response this reports OTHER_STATE.
        // Value 4 and unknown values share OTHER_STATE, and CARRIGE_RETURNNING is never produced
        // here.
        switch (scanState) {
            case 1:
                phase = ScanPhase.MAKE_SHADING_DATA_JUDGEMENT;
                break;

            case 2:
                phase = ScanPhase.MAKE_SHADING_DATA;
                break;

            case 3:
                phase = ScanPhase.SCANNING;
                break;

            case 4:
                phase = ScanPhase.OTHER_STATE;
                break;

            default:
                phase = ScanPhase.OTHER_STATE;
                break;
        }

        return phase;
    }

    /**
     * Get the stop for scan.
     *
     * @return the stop for scan.
     */
    public byte[] getStopRequest() {

        byte[] request = stopRequest;

        // Only byte 6 changes. It stays in the shared static array until the next call.
        if (cancelState == CancelReason.NOSETTING) {
            request[6] = 0x00;
        } else if (cancelState == CancelReason.USERCANCEL) {
            request[6] = 0x01;
        }

        return request;
    }

    public byte[] getRidRequest() {

        byte[] request = ridRequest;

        // Big-endian into bytes 12-15; the initial ID 0x100008 gives 00 10 00 08.
        request[12] = (byte) ((requestId & 0xff000000L) >>> 24);
        request[13] = (byte) ((requestId & 0xff0000L) >>> 16);
        request[14] = (byte) ((requestId & 0xff00L) >>> 8);
        request[15] = (byte) (requestId & 0xffL);

        return request;
    }

    public long getRidValue() {
        return ridValue;
    }

    public byte getRidStatus() {
        return ridStatus;
    }

    public String getErrorKind() {
        String errorType;
        // "cancel" needs category 0x0B with code 0. "adf" needs category 0x03 with one of the
        // listed codes. Everything else, including a failed error parse, is "fatal".
        if (errorCategory == 0x0B && errorCode == 0) {
            errorType = "cancel";
        } else {
            errorType = "fatal";
            if (errorCategory == 0x03) {
                switch (errorCode) {
                    case 0x3A00:
                    case 0x3A80:
                    case 0x3A81:
                    case 0x3A82:
                    case 0x3B05:
                        errorType = "adf";
                        break;
                    default:
                        break;
                    }
            }
        }
        return errorType;
        }

    @Override
    public boolean shouldUseBothSides() {
        // setScanParams must have been called first, and deviceCode comes from the last status
        // parse.
        return scanParams.shouldUseBothSides(deviceCode);
    }
}
