package jp.co.fenrovex.bsd.android.aepp.common;

import java.util.Arrays;

public class ByteUtils {
	/**
	 * Get unsigned value from a byte.
	 * 
	 * <p>
	 * Java not has unsigned data type but treat 128..255 as negative value.
	 * So convert unsigned values (0..255).
	 * 
	 * @param b Byte value
	 * @return Unsigned value
	 */
	public static int toUnsigned(byte b) {
		return b & 0xFF;
	}
	
	/**
	 * Little endian (LSB first) number ---(conversion) decimal
	 * num is maximum 4 byte length
	 * 
	 * @param buf buffer to deliver
	 * @param headIdx start index of bytes
	 * @param byteLen the number of bytes
	 * @return converted value, -1 if the range is invalid
	 */
	public static int readIntLE(byte[] buf, int headIdx, int byteLen) {
		if (byteLen > 4 ||
				buf.length < headIdx + byteLen) {
			return -1;
		}
		
		int ret = 0;
		int i;
		for (i = 0; i < byteLen; i++) {
			// Example: {0x34, 0x12} gives 0x1234 = 4660. With byteLen 4 and a last byte of 0x80 or
			// more, the int is negative.
			ret |= toUnsigned(buf[headIdx + i]) << (i * 8);
		}

		return ret;
	}
	
	/**
	 * Little endian (LSB first) number ---(conversion) decimal
	 * num is maximum 8 byte length
	 * 
	 * @param buf buffer to deliver
	 * @param headIdx start index of bytes
	 * @param byteLen the number of bytes
	 * @return converted value, -1 if the range is invalid
	 */
	public static long readLongLE(byte[] buf, int headIdx, int byteLen) {
		if (byteLen > 8 ||
				buf.length < headIdx + byteLen) {
			return -1;
		}
		
		long ret = 0;
		int i;
		for (i = 0; i < byteLen; i++) {
			// The cast to long comes before the shift, because an int shift distance wraps modulo
			// 32 and would corrupt the upper bytes.
			ret |= (long) toUnsigned(buf[headIdx + i]) << (i * 8);
		}

		return ret;
	}

	/**
	 * Compare between two array
	 * 
	 * @param a byte array A
	 * @param b byte array B
	 * @param len number of bytes
	 * @return if 0, identical
	 */
	public static int compareBytes(byte[] a, byte[] b, int len) {
		if (a.length < len ||
				b.length < len) {
			return -1;
		}
		
		for (int i = 0; i < len; i++) {
			// Bytes are compared as signed values: 0x80 against 0x01 gives -128 - 1 = -129, so the
			// sign follows signed order, not unsigned order.
			int sub = a[i] - b[i];
			if (sub != 0) {
				return sub;
			}
		}

		return 0;
	}
	
	/**
	 * Convert byte to HEX string(with '0' padding)
	 * 
	 * @param data byte
	 * @return String value of HEX
	 */
	public static String toHexByte(byte data) {
		String ret = Integer.toHexString(toUnsigned(data)).toUpperCase();
		
		// Example: 0x0A becomes "A" and is padded to "0A"; 0xFF gives "FF".
		if (ret.length() < 2) {
			ret = "0" + ret;
		}
		
		return ret;
	}
	
	/**
	 * Sleep in modest term
	 */
	public static void sleepShortly() {
		sleep(100);
	}
	
	/**
	 * Sleep.
	 * 
	 * @param msec Milli seconds
	 */
	public static void sleep(int msec) {
		try {
			// An interrupt ends the sleep early and is swallowed, so the caller may resume before
			// msec has passed.
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			// ignored
		}
	}
	
	/**
	 * Fill byte array by a fixed value.
	 * @param array byte array to fill
	 * @param fromIdx start index
	 * @param size number of bytes
	 * @param value fill value
	 */
	public static void fillBytes(byte[] array, int fromIdx, int size, byte value) {
		// Fills fromIdx through fromIdx + size - 1; Arrays.fill throws if that range leaves the
		// array or size is negative.
		Arrays.fill(array, fromIdx, fromIdx + size, value);
	}
	
	/**
	 * Convert BCD byte value to decimal integer value.
	 * 
	 * <p> e.g. 73 (=0x49) -> 0x31 (=49)
	 * 
	 * @param bcdData BCD byte data
	 * @return Decimal integer value
	 */
	public static int fromBcd(byte bcdData) {
		int unsignedData = bcdData & 0xFF;
		
		// Each nibble is read as one decimal digit, and nibbles above 9 pass through: 0x1A gives
		// 1*10 + 10 = 20.
		return (unsignedData / 0x10) * 10 + (unsignedData % 0x10);
	}
}
