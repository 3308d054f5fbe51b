/*
 * Reads a JPEG's marker segments from the start and reports whether a baseline frame header (SOF0)
 * appears before the scan data. isBaselineJpeg opens the file, passes the stream to
 * isBaselineJpegStream and closes it in finally; an exception, a missing SOI, a progressive frame
 * or a malformed segment all give false.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * JPEGがベースライン形式(SOF0)かどうかを判定するクラス
 */
public class JpegChecker {

	public boolean isBaselineJpeg(File jpegFile)
	{
		boolean isBaseline = false;
		InputStream in = null;
				
		try {
			in = new FileInputStream(jpegFile);
			isBaseline = isBaselineJpegStream(in);
		} catch (Exception e) {
			AppLog.log(e.toString());
		} 
		finally{
			if(in != null){
				try{
					in.close();
				} catch (IOException iox) {}
			}
		}	
		return isBaseline;
	}
	
	public boolean isBaselineJpegStream(InputStream in)
	{
		boolean isBaseline = false;
		byte [] buf = new byte [2];
		if (in == null) {
			return false;
		}
		try {
			if (in.read(buf) == 2) {
				// Markers are read big-endian: the bytes FF D8 give 255 * 256 + 216 = 0xFFD8.
				int marker = ByteUtils.toUnsigned( buf[0] ) * 256 + ByteUtils.toUnsigned( buf[1] );
				if( marker == 0xFFD8 ) {
					// JPEG(SOI)

					while( in.read(buf) == 2 ) {
						marker = ByteUtils.toUnsigned( buf[0] ) * 256 + ByteUtils.toUnsigned( buf[1] );
						if( marker == 0xFFD9 || marker == 0xFFD8 || marker == 0xFFDA ) {
							// (EOI)(SOI)(SOS)
							break;
						}
						if( marker == 0xFFC0 ) {
							// Baseline DCT JPEG
							isBaseline = true;
							break;
						}
						if( marker == 0xFFC2) {
							// Progressive JPEG
							break;
						}
						
						// Other frame types, such as 0xFFC1, are skipped like any segment, and the
						// scan goes on; two bytes that do not begin with 0xFF end the search with
						// false.
						if( marker >= 0x0FF00 && marker <= 0x0FFFF ) {
							if( in.read(buf) != 2 ) {
								break;
							}
							// The length counts its own two bytes: bytes 00 10 give 16, so 14
							// bytes are skipped to reach the next marker; a short skip ends the
							// search.
							int size = ByteUtils.toUnsigned( buf[0] ) * 256 + ByteUtils.toUnsigned( buf[1] );
							if( size < 2 ) {
								break;
							}
							size -= 2;
							if( size != in.skip(size) ) {
								break;
							}
						} else {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.log(e.toString());
		}
		return isBaseline;
	}
}
