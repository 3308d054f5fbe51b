/*
 * Assembles the byte packets of a print job, all fields little-endian: a data packet made of a
 * 104-byte header followed by a slice of a file, plus fixed 64-byte config, cancel and end
 * packets. setDataInfo stores the offset, width and height that every later buildDataPacket call
 * copies into its header, so it has to run first or those header fields stay 0. Every builder
 * places its fields through writeLittleEndian.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import java.io.IOException;
import java.io.RandomAccessFile;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;

public class PacketBuilder {
	private int dataOffset;
	private int dataWidth;
	private int dataHeight;
	
	/**
	 * Stores the low aSize bytes of aVal, least significant first, starting at aStart; for example
	 * aSize 4 with aVal 0x12345678 gives 78 56 34 12, and any higher bytes of aVal are dropped.
	 */
	private void writeLittleEndian(byte[] aBuf, int aStart, int aSize, long aVal) {
		for (int i = 0; i < aSize; i++) {
			aBuf[aStart + i] = (byte)((aVal >>> i * 8) & 0xFF);
		}
		return;
	}

	/**
	 * Returns the full packet length, 104 + aSize, or -1 when aPacket is too small or the file
	 * access throws; the headerLength field also holds this full length, not just the header's.
	 */
	public int buildDataPacket(byte[] aPacket, int aPacketSize, long aOffset, long aSize, RandomAccessFile in) {
		int totalLen;
		int retLen;
		
		totalLen = 104 + (int)aSize;
		// The check is done in long arithmetic, so a large aSize cannot wrap before the
		// comparison; aPacketSize 4200 with aSize 4096 passes because 4200 equals 104 + 4096.
		if (aPacketSize < 104L + aSize) {
			retLen = -1;
		}
		else {
			// Only the header is cleared, which leaves bytes 32 to 95 as zero padding between
			// dataHeight and paramOffset.
			ByteUtils.fillBytes(aPacket, 0, 104, (byte)0);

			// fileMagic
			writeLittleEndian(aPacket, 0, 2, 0x0000);
			// headerVersion
			writeLittleEndian(aPacket, 2, 2, 0x0001);
			// headerLength
			writeLittleEndian(aPacket, 4, 4, totalLen);
			// reserved1
			writeLittleEndian(aPacket, 8, 4, 0);
			// dataType
			writeLittleEndian(aPacket, 12, 4, 0x0001);
			// reserved2
			writeLittleEndian(aPacket, 16, 4, 0);
			// dataOffset
			writeLittleEndian(aPacket, 20, 4, dataOffset);
			// dataWidth
			writeLittleEndian(aPacket, 24, 4, dataWidth);
			// dataHeight
			writeLittleEndian(aPacket, 28, 4, dataHeight);
			// paramOffset
			writeLittleEndian(aPacket, 96, 4, aOffset);
			// paramSize
			writeLittleEndian(aPacket, 100, 4, aSize);
			
			// The payload is taken from the file position named in paramOffset and lands directly
			// after the header, at index 104.
			try {
				in.seek(aOffset);
				in.read(aPacket, 104, (int)aSize);
				
				retLen = totalLen;
			}
			catch (IOException ioex) {
				AppLog.log(ioex.toString());
				
				retLen = -1;
			}
		}
		return retLen;
	}

	/**
	 * The offset is cast to int because the header holds it in a 4-byte field.
	 */
	public void setDataInfo(long aOffset, int aWidth, int aHeight) {
		dataOffset = (int)aOffset;
		dataWidth  = aWidth;
		dataHeight = aHeight;
	}
	
	/**
	 * Differs from the end packet only in the command code at offset 2; the length field is 64,
	 * the size of the array, and every other byte stays zero.
	 */
	public byte[] buildCancelPacket() {
		byte[] packet = new byte[64];
		
		// version
		writeLittleEndian(packet, 0,     2, 0x0000);
		// command code
		writeLittleEndian(packet, 2,     2, 0x0002);
		// payload length
		writeLittleEndian(packet, 4,     4, 0x00000040);
		// reserved
		writeLittleEndian(packet, 8,     4, 0x00000000);
		
		return packet;
	}
	
	/**
	 * Shares the 16-byte prefix layout of the cancel and end packets but uses command code 0 and
	 * adds a softVersion field and a one-byte border setting at offset 18.
	 */
	public byte[] buildConfigPacket(String aBorder) {
		byte[] packet = new byte[64];
		
		// version
		writeLittleEndian(packet, 0,     2, 0x0000);
		// command code
		writeLittleEndian(packet, 2,     2, 0x0000);
		// payload length
		writeLittleEndian(packet, 4,     4, 0x00000040);
		// reserved
		writeLittleEndian(packet, 8,     4, 0x00000000);
		// softVersion
		writeLittleEndian(packet, 12,    2, 0x0001);
		// reserved
		writeLittleEndian(packet, 14,    2, 0x0000);
		// The match is exact and case-sensitive, and a null aBorder also takes the else branch.
		if ("OFF".equals(aBorder)) {
			// border setting OFF
			writeLittleEndian(packet, 18,    1, 0x03);
		} else {
			// any other border setting
			writeLittleEndian(packet, 18,    1, 0x02);
		}
		
		return packet;
	}
	
	/**
	 * Same layout as the cancel packet, with command code 3.
	 */
	public byte[] buildEndPacket() {
		byte[] packet = new byte[64];
		
		// version
		writeLittleEndian(packet, 0,     2, 0x0000);
		// command code
		writeLittleEndian(packet, 2,     2, 0x0003);
		// payload length
		writeLittleEndian(packet, 4,     4, 0x00000040);
		// reserved
		writeLittleEndian(packet, 8,     4, 0x00000000);
		
		return packet;
	}
}
