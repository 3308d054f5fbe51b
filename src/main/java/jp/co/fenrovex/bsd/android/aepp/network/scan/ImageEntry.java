/*
 * Records where one DCT-encoded image stream's bytes lie in the open PDF, so the extractor can
 * copy them out later.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

public class ImageEntry {
	final PdfImageExtractor owner;
	/**
	 * Absolute file position just past the stream keyword and its trailing whitespace.
	 */
	long offset;
	/**
	 * Byte count read from the indirect object that /Length refers to.
	 */
	int length;

	ImageEntry(PdfImageExtractor owner, long offset, int length) {
		this.owner = owner;
		this.offset = offset;
		this.length = length;
	}

	long getOffset() {
		return this.offset;
	}

	int getLength() {
		return this.length;
	}
}
