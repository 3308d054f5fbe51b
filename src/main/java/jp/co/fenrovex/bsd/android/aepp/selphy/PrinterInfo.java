/*
 * Decodes a printer-info reply into immutable fields: status from byte 0, equipped from byte 2,
 * four 2-byte little-endian size limits at offsets 132-139, and a 4-byte little-endian data-type
 * bitmask at offset 144, so the buffer needs at least 148 bytes. toString turns the codes into
 * readable labels.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;

public class PrinterInfo {

	public final int  status;
	public final int  equipped;
	public final int  minWidth;
	public final int  minHeight;
	public final int  maxWidth;
	public final int  maxHeight;
	public final long availableDataTypes;

	PrinterInfo(byte[] buffer) {
		this.status  = ByteUtils.toUnsigned(buffer[0]);
		this.equipped = ByteUtils.toUnsigned(buffer[2]);
		this.minWidth  = ByteUtils.readIntLE(buffer, 132, 2);
		this.minHeight = ByteUtils.readIntLE(buffer, 134, 2);
		this.maxWidth  = ByteUtils.readIntLE(buffer, 136, 2);
		this.maxHeight = ByteUtils.readIntLE(buffer, 138, 2);
		this.availableDataTypes = ByteUtils.readLongLE(buffer, 144, 4);
	}

	/**
	 * True when bit 0 of the mask is set; discovery drops any printer for which this is false.
	 */
	boolean isDataTypeAvailable() {
		return (this.availableDataTypes & 0x01) == 0x01;
	}

	/**
	 * Codes not listed in either switch print as "Unknown...", and the bitmask is printed as a
	 * decimal number.
	 */
	@Override
    public String toString() {
		String str = "";
		str += "Printer Status : ";
		switch(status) {
		case 0xFF: str += "PSTAT_NONE"; break;
		case 1:    str += "PSTAT_IDLE"; break;
		case 2:    str += "PSTAT_BUSY"; break;
		default: str += "Unknown..."; break;
		}
		str += "\n";
		str += "Equipped : ";
		switch(equipped) {
		case 0:    str += "EQUIPPED_UNKNOWN";     break;
		case 1:    str += "EQUIPPED_NONE";        break;
		case 2:    str += "EQUIPPED_CARD_CP";     break;
		case 3:    str += "EQUIPPED_L_CP";        break;
		case 4:    str += "EQUIPPED_POST_CP";     break;
		case 0xFF: str += "EQUIPPED_NOT_SUPPORT"; break;
		default: str += "Unknown..."; break;
		}
		str += "\n";
		str += "Min (w,h) : " + minWidth + "," + minHeight + "\n";
		str += "Max (w,h) : " + maxWidth + "," + maxHeight + "\n";
		str += "AvailablePrintDataType : " + availableDataTypes + "\n";
		return str;
	}
}
