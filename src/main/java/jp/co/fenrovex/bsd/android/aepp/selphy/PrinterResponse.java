/*
 * Turns one status packet read from the printer into six numeric fields and a validity flag, and
 * renders them as a readable dump. The constructor needs at least 64 bytes and a 2-byte value of 0
 * at offset 0; any other input yields every numeric field 0 and valid false. The fields are final,
 * so a response does not change once built. SelphyService.runJob reads valid, dataRequest, retry,
 * offset and length to drive its print loop, and its updateStatus maps error to a status state.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;

public class PrinterResponse
{

    PrinterResponse(byte data[], int size)
    {
                // The size test comes first and || short-circuits, so a packet shorter than 64
                // bytes, for example one of 40, is rejected before any byte of data is read.
                if(size < 64 || ByteUtils.readIntLE(data, 0, 2) != 0)
                {
                       // The rejected case is all zeros, so valid is the only way to tell it from
                       // a real reply whose fields are zero; runJob checks valid before it trusts
                       // dataRequest.
                       deviceStatus = 0L;
                       error = 0L;
                       dataRequest = 0L;
                       retry = 0L;
                       offset = 0L;
                       length = 0L;
                       valid = false;
                } else
                {
                       // Six 4-byte fields sit back to back at offsets 8, 12, 16, 20, 24 and 28;
                       // bytes 2 to 7 and 32 to 63 are checked only through the size test and are
                       // not read.
                       deviceStatus = ByteUtils.readLongLE(data, 8, 4);
                       error = ByteUtils.readLongLE(data, 12, 4);
                       dataRequest = ByteUtils.readLongLE(data, 16, 4);
                       retry = ByteUtils.readLongLE(data, 20, 4);
                       offset = ByteUtils.readLongLE(data, 24, 4);
                       length = ByteUtils.readLongLE(data, 28, 4);
                       valid = true;
                }
    }

    /**
     * Builds three labelled lines for error, data request and device status, each holding the name
     * from its switch or Unknown..., and ends with one line giving retry, offset and length.
     */
    public String toString()
    {
            String s = (new StringBuilder(String.valueOf(""))).append("error : ").toString();
            // The long is cast to int before the switch, keeping its low 32 bits; error 65793, for
            // example, gives the line error : ERROR_PAPEREND. These are the same codes that
            // SelphyService.updateStatus groups into states.
            switch((int)error)
            {
            default:
                    s = (new StringBuilder(String.valueOf(s))).append("Unknown...").toString();
                    break;

            case 0:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_NONE").toString();
                    break;

            case 65793:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_PAPEREND").toString();
                    break;

            case 65794:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_NOTRAY").toString();
                    break;

            case 65795:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_DIFFERENTTRAY").toString();
                    break;

            case 65797:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_UNKNOWNTRAY").toString();
                    break;

            case 65799:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_PAPERABNORMAL").toString();
                    break;

            case 66049:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_INKEND").toString();
                    break;

            case 66050:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_NOINKCASSETE").toString();
                    break;

            case 66051:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_DIFFERENTINKCASSETTE").toString();
                    break;

            case 66053:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_UNKNOWNINKCASETTE").toString();
                    break;

            case 66306:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_NOTRAYANDINKCASSETTE").toString();
                    break;

            case 66307:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_DIFFERENTTRAYANDINKCASSETTE").toString();
                    break;

            case 66311:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_INCORRECTPAIR").toString();
                    break;

            case 130819:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_LOWBATTERY").toString();
                    break;

            case 16711940:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_PAPERJAM").toString();
                    break;

            case 16712198:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_INKABNORMAL").toString();
                    break;

            case 261893:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_DECODE").toString();
                    break;

            case 16776964:
                    s = (new StringBuilder(String.valueOf(s))).append("ERROR_CMD").toString();
                    break;
            }
            s = (new StringBuilder(String.valueOf(s))).append("\n").toString();
            s = (new StringBuilder(String.valueOf(s))).append("Data Request : ").toString();
            // 65536, 131072, 196608 and 262144 are the 0x10000, 0x20000, 0x30000 and 0x40000 that
            // runJob tests as its start, data, end and cancel requests.
            switch((int)dataRequest)
            {
            default:
                s = (new StringBuilder(String.valueOf(s))).append("Unknown...").toString();
                break;

            case 0:
                s = (new StringBuilder(String.valueOf(s))).append("REQUEST_NON").toString();
                break;

            case 65536:
                s = (new StringBuilder(String.valueOf(s))).append("REQUEST_STARTPRINT").toString();
                break;

            case 131072:
                s = (new StringBuilder(String.valueOf(s))).append("REQUEST_REQUEST_JPEG").toString();
                break;

            case 196608:
                s = (new StringBuilder(String.valueOf(s))).append("REQUEST_ENDPRINT").toString();
                break;

            case 262144:
                s = (new StringBuilder(String.valueOf(s))).append("REQUEST_CANCEL").toString();
                break;
            }
            s = (new StringBuilder(String.valueOf(s))).append("\n").toString();
            s = (new StringBuilder(String.valueOf(s))).append("Device Status : ").toString();
            // runJob in SelphyService does not read deviceStatus; the field shows up in this dump.
            switch((int)deviceStatus)
            {
            default:
                    s = (new StringBuilder(String.valueOf(s))).append("Unknown...").toString();
                    break;

            case 0:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_IDLE").toString();
                    break;

            case 255:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_INIT").toString();
                    break;

            case 65280:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_CANCEL_WAIT").toString();
                    break;

            case 65281:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_INITIALIZE").toString();
                    break;

            case 65282:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_YELLOW_HEAT").toString();
                    break;

            case 65283:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_YELLOW_PRINTING").toString();
                    break;

            case 65284:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_MAGENTA_HEAT").toString();
                    break;

            case 65285:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_MAGENTA_PRINTING").toString();
                    break;

            case 65286:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_CYAN_HEAT").toString();
                    break;

            case 65287:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_CYAN_PRINTING").toString();
                    break;

            case 65288:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_OVERCOAT_HEAT").toString();
                    break;

            case 65289:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_OVERCOAT_PRINTING").toString();
                    break;

            case 65290:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_PRINTFINALIZE").toString();
                    break;

            case 65535:
                    s = (new StringBuilder(String.valueOf(s))).append("STAT_CRITICAL_ERROR").toString();
                    break;
            }
            s = (new StringBuilder(String.valueOf(s))).append("\n").toString();
        // Worked output: error 0, dataRequest 131072, deviceStatus 0, retry 0, offset 0 and length
        // 4096 give error : ERROR_NONE, Data Request : REQUEST_REQUEST_JPEG and Device Status :
        // STAT_IDLE on three lines, followed by retry : 0, offset : 0 ,len : 4096.
        return (new StringBuilder(String.valueOf(s)).append("retry : ").append(retry).append(", offset : ").append(offset).append(" ,len : ").append(length).toString());
    }

    public final long deviceStatus;
    public final long error;
    public final long dataRequest;
    public final long retry;
    public final long offset;
    public final long length;
    /**
     * When false, every numeric field above is 0.
     */
    public final boolean valid;
}
