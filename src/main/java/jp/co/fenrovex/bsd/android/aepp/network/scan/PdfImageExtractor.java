package jp.co.fenrovex.bsd.android.aepp.network.scan;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/* Extracts the JPEG images embedded in scanned PDF files */
public class PdfImageExtractor {
	/* Local constants that are used by the extractor. *********************/



	private final byte[] streamKeyword = new byte[] { 's', 't', 'r', 'e', 'a', 'm' };
	/**
	 * Shared read buffers: readChunk and copyImageToFile reuse them, so one extractor must not
	 * serve two calls at once.
	 */
	private byte[] smallBuffer;
	private byte[] largeBuffer;
	private PdfTokenizer tokenizer;
	private ScanFileManager outputHelper;



	/* Variables for the current open PDF used in the extractor. ***********/

	private String filePath;	/* Path and filename of the open PDF */
	private String baseName;	/* Filename without directory and extension */
	private RandomAccessFile pdfFile;
	/**
	 * Byte offset of each object, indexed by its position in the xref table, which is taken as the
	 * object number.
	 */
	private Long[] xrefOffsets;
	private ImageEntry[] images;

    /**
     * Set when an object read before the third image has /Rotate 180; cleared only by close.
     */
    private boolean rotate180 = false;

	public PdfImageExtractor() {
		this.smallBuffer = new byte[1024];
		this.largeBuffer = new byte[32768];
		this.tokenizer = new PdfTokenizer(this);
		this.outputHelper = new ScanFileManager();
		this.filePath = null;
		this.baseName = null;
		this.pdfFile = null;
		this.xrefOffsets = null;
		this.images = null;
		this.rotate180 = false;
	}


	/**
	 * Reads an indirect object "N 0 obj value" and returns value; the three skipped tokens are the
	 * number, the generation and "obj". findImages passes the number found after /Length, so the
	 * result is the stream's byte count.
	 */
	private int readIntObject(RandomAccessFile file, int objectId) throws IOException {
		String content;
		long offset = this.xrefOffsets[objectId];
		content = this.readChunk(file, offset);
		this.tokenizer.setContent(content);
		this.tokenizer.nextToken();
		this.tokenizer.nextToken();
		this.tokenizer.nextToken();
		return Integer.parseInt(this.tokenizer.nextToken());
	}

	/**
	 * Returns the buffer position just past "stream" and the whitespace after it, where stream
	 * data begins, or -1. A match counts only at position 0 or right after a whitespace byte;
	 * after a mismatch the scan skips to the next whitespace. Example: "obj\n<<..>>\nstream\r\n"
	 * has "stream" at 11 and gives 19.
	 */
	private int indexOfMarker(byte[] buffer, byte[] keyword) {
		int max = buffer.length;
		int len = keyword.length;

		if (max < len) {
			return -1;
		}

		boolean found = true;

		for (int i = 0; i < max - len + 1; i++) {
			if( found == false ){
				if( this.isWhitespace(buffer[i]) ){
					found = true;
				}
				continue;
			}

			/* compares bytes in 'buffer' and 'keyword' */
			found = true;
			for( int j = 0; j < len; j++) {
				if( buffer[i+j] != keyword[j] ){
					found = false;
					break;
				}
			}

			if(found){
				i += len;
			}else{
				continue;
			}

			/* the keyword only counts when followed by whitespace */
			if(this.isWhitespace(buffer[i])) {
				for( ; i < max; i++ ){
					if( this.isWhitespace(buffer[i]) == false )
						break;
				}
				return i;
			}
		}

		return -1;
	}

	private String readChunk(RandomAccessFile file, long offset) throws IOException {
		return this.readChunk(file, offset, false);
	}

	/**
	 * Reads at most 1024 bytes, or 32768 when large, from offset; the string holds only the bytes
	 * actually read. US-ASCII decoding keeps one char per byte, so string positions equal byte
	 * offsets.
	 */
	private String readChunk(RandomAccessFile file, long offset, boolean large) throws IOException {

		/* Read the specified amount of data from the file into a string, 
		 * which will then be used as the content of the string tokenizer
		 * that will extract relevant bits for image extraction.
		 */
		byte[] data;
		String content;
		int read;

		data = this.smallBuffer;
		file.seek(offset);
		if( large ){
			data = this.largeBuffer;
		}
		read = file.read(data);

		content = new String(data, 0, read, "US-ASCII");
		return content;
	}

	private String copyImageToFile(RandomAccessFile file, String baseName, int imageIdx, long offset, int length) throws IOException {
		/* Copy the specified region of the source file into a new output
		 * file and return the path of that file.
		 */
		int bytes;
		int read;
		boolean result;
		OutputStream stream;

		bytes = 0;
		stream = this.outputHelper.openPage(baseName, imageIdx);
		try {
			while(true) {
				file.seek(offset + bytes);
				read = file.read(this.largeBuffer);
				if(read < 0) {
					break;
				}
				// Clip the last chunk so nothing past offset + length is written: with length
				// 40000 the second pass writes 7232 bytes.
				if((length - bytes) < read) {
					read = length - bytes;
				}
				stream.write(this.largeBuffer, 0, read);
				bytes += read;
				if(bytes >= length) {
					break;
				}
			}
		} catch(Throwable e) {
			// The stream is closed on failure too, with a flag telling the helper whether all
			// length bytes were written, before rethrowing.
			result = bytes == length;
			this.outputHelper.finishPage(stream, result);
			throw e;
		}
		// False when the file ended before length bytes were copied.
		result = bytes == length;
		String outputPath = this.outputHelper.finishPage(stream, result);

		return outputPath;
	}

	/**
	 * The six PDF whitespace bytes: NUL, tab, LF, FF, CR and space.
	 */
	private boolean isWhitespace(byte b) {
		if(b == 0 || b == 9 || b == 10 || b == 12 || b == 13 || b == 32) {
			return true;
		}
		return false;
	}

	/**
	 * Lists DCTDecode (JPEG) streams by scanning the first 1024 bytes of each object. Object 0 is
	 * skipped; an xref table lists it as the head of the free list.
	 */
	private ImageEntry[] findImages(RandomAccessFile file) throws IOException {
		byte[] data;
		long offset;
		int read, index, streamPos, count;
		String content;
		ArrayList<ImageEntry> entries;
		ImageEntry entry;
		String token;
		boolean isDctDecode;
		int length;

		/* Function to index and enumerate all the images in the PDF; this
		 * function looks for /DCTDecode entries (DCT images) and finds their
		 * location and length from %d 0 obj [..] stream declarations.
		 */
		data = new byte[1024];
		count = 0;
		entries = new ArrayList<ImageEntry>();

		for (int i = 1; i < this.xrefOffsets.length; i++) {
			/* Read the object header data from the file.. */
			offset = this.xrefOffsets[i];
			file.seek(offset);
			read = file.read(data);
			content = new String(data, 0, read, "US-ASCII");

			/* Set the tokenizer content and parse the object header */
			isDctDecode = false;
			this.tokenizer.setContent(content);
			length = -1;
			// Stops at the object's stream or end, or once both /DCTDecode and a positive /Length
			// have been seen.
			do {
				token = this.tokenizer.nextToken();
				if(token == null || token.equals("endobj") || token.equals("stream")) {
					break;
				}
				if(token.equals("/DCTDecode")) {
					isDctDecode = true;
				}
				if(token.equals("/Length")) {
					/* Parse the length of the chunk */
					token = this.tokenizer.nextToken();
					if(token == null) break;
					// Used as an object number, resolved to the byte count by readIntObject.
					length = Integer.parseInt(token);
				}
			} while(!isDctDecode || length <= 0);

			if(isDctDecode && length > 0) {
				index = readIntObject(file, length);
				streamPos = indexOfMarker(data, this.streamKeyword);
				// streamPos is relative to the object start, so offset + streamPos is the file
				// position of the first image byte.
				if(streamPos >= 0 && index >= 0) {
					/* Add the entry if we can find the stream position */
					entry = new ImageEntry(this, offset + streamPos, index);
					entries.add(entry);
					count++;
				}
			}
			else {
				// Only objects met before the third image are checked for /Rotate; one /Rotate 180
				// marks the whole document.
				if( count < 3 ){
					this.tokenizer.reset(); //parse from beginning
						do {
							token = this.tokenizer.nextToken();
							if(token == null) break;
							if(token.equals("endobj")) break;
							if (token.equals("stream")) break;
							if (token.equals("/Rotate")) {
								String nextToken = this.tokenizer.nextToken();
								if("180".equals(nextToken)){
									this.rotate180 = true;
								}
							}
						} while(true);
					}
				}
		}
		return entries.toArray(new ImageEntry[0]);
	}

	private Long[] readXref(RandomAccessFile file) throws IOException {
		/* Function that will read the xref table and the Info object and 
		 * parse the relevant bits. Takes an opened file as the parameter
		 * and returns the offsets listed in the xref table.
		 */
		int infoIndex, lineLen;
		long startXref, infoOffset, xrefOffset;
		String content, nextToken;
		Long[] xrefOffsets;
		ArrayList<Long> longList;
        boolean matchCreator = false, matchEpp = false;
		/* Read in the headers */
		content = this.readHeader(file);
		this.tokenizer.setContent(content);
		// The first token must be exactly %PDF-1.3; the tokenizer keeps a % comment up to the line
		// end as one token.
		if(!this.tokenizer.nextToken().equals("%PDF-1.3")) {
			return null;
		}

		/* Read in the trailer and find the startxref and the /Info object */
		content = this.readTrailer(file);
		this.tokenizer.setContent(content);
		// The last token of the final 1024 bytes must be %%EOF.
		if(!this.tokenizer.previousToken().equals("%%EOF")) {
			return null;
		}

		/* Scan backward and get the first startxref and /Info */
		infoIndex = -1;
		startXref = -1;
		boolean bStartXref = false;
		boolean bInfoXref = false;

		// Walking backward, startxref, which follows the trailer, is normally met first. peekToken
		// reads forward from the token just returned, so it yields the value after the keyword.
		while(!bStartXref || !bInfoXref) {
			/* Get backward */
			content = this.tokenizer.previousToken();
			if(content == null) {
				/* Failed to get the startxref */
				return null;
			}

			/* Scan for startxref and /Info keywords */
			else if(content.equals("startxref")) {
				startXref = Long.parseLong(this.tokenizer.peekToken());
				bStartXref = true;
			} 
			
			else if(content.equals("trailer")) {
				// A trailer dictionary without /Info fails the file.
				do {
					nextToken = this.tokenizer.peekToken();
					if((nextToken == null) || (nextToken.equals(">>"))) {
						return null;
					}
					/* Look for  /Info keyword */
					if( nextToken.equals("/Info")) {
						infoIndex = Integer.parseInt(this.tokenizer.peekToken());
						bInfoXref = true;
						break;
					}
				} while(true);
			}
		}

		/* Now seek the startxref position in the file */
		content = this.readChunk(file, startXref, true);
		// Lines, not tokens: each xref entry is one line. "0000012345 00000 n" is 18 characters
		// when the line ends in CR LF, the empty piece between them being skipped, and 19 with a
		// trailing space before a one-byte line end.
		this.tokenizer.setLines(content);

		if(!this.tokenizer.nextToken().equals("xref")) {
			return null;
		}

		/* Now parse the xref table */
		this.tokenizer.nextToken();
		longList = new ArrayList<Long>();
		while(true) {
			// Null means the table ran past the 32768-byte chunk, about 1638 twenty-byte entries.
			nextToken = this.tokenizer.nextToken();
			if(nextToken == null) {
				return null;
			}

			/* Ensure that the line is either 18 or 19 characters */
			lineLen = nextToken.length();
			if(lineLen != 18 && lineLen != 19) {
				break;
			}
			if(lineLen == 19 && !nextToken.substring(18).equals(" ")) {
				break;
			}

			/* Parse as a long */
			try {
				// The first 10 digits are the byte offset.
				xrefOffset = Long.parseLong(nextToken.substring(0, 10));
			} 
			catch(NumberFormatException e) {
				break;
			}

			/* Add to the list */
			longList.add(Long.valueOf(xrefOffset));
		}

		/* Now verify the /Info object */
		infoOffset = longList.get(infoIndex);
		content = this.readChunk(file, infoOffset);
		this.tokenizer.setContent(content);
		if(infoIndex != Integer.parseInt(this.tokenizer.nextToken())) {
			return null;
		}

		/* Both /Creator and /Producer must name the supported scanner software */
		while(true) {
            // Checked before the next token is read, so the second match may be the last entry
            // before >>.
            if( matchEpp && matchCreator ){
				xrefOffsets = longList.toArray(new Long[0]);
				return xrefOffsets;
			}

			nextToken = this.tokenizer.nextToken();
			if(nextToken == null) {
				return null;
			}
			if(nextToken.equals(">>")) {
				return null;
			}

			if( nextToken.equals("/Creator") ){
				nextToken = this.tokenizer.nextToken();
				// String tokens include their parentheses, so the whole token is compared.
				if( nextToken.equals("(Acme Scanner)") ){
					matchCreator = true;
				}
			}

			if( nextToken.equals("/Producer") && this.tokenizer.nextToken().equals("(Acme Producer)") ){
				matchEpp = true;
            }
		}
	}

	private String readHeader(RandomAccessFile file) throws IOException {
		return this.readChunk(file, 0, false);
	}

	/**
	 * Example: /sdcard/scan/doc01.PDF gives doc01. The extension check ignores case; only '/'
	 * separates directories.
	 */
	private String stripPdfExtension(String filename) {
		/* Returns the filename without directory and ".pdf" extension */
		int lw, le, tmp;
		String ext;
		if(filename == null) {
			throw new IllegalArgumentException();
		}
		lw = filename.length();
		le = ".pdf".length();
		if(lw < le + 1) {
			throw new IllegalArgumentException();
		}
		
		ext = filename.substring(lw - le).toLowerCase();
		if(!ext.equals(".pdf")) {
			throw new IllegalArgumentException("invalid pdf file.");
		}
		tmp = filename.lastIndexOf("/");
		if(tmp < 0) {
			tmp = 0;
		} 
		else {
			tmp++;
		}
		return filename.substring(tmp, lw - le);
	}

	private String readTrailer(RandomAccessFile file) throws IOException {
		long offset;
		// Last 1024 bytes, or the whole file when it is shorter.
		offset = file.length() - this.smallBuffer.length;
		if(offset < 0) {
			offset = 0;
		}
		return this.readChunk(file, offset, false);
	}

	private boolean isOpen() {
		if(this.baseName != null && this.filePath != null && this.pdfFile != null &&
				this.xrefOffsets != null && this.images != null) {
			return true;
		}
		return false;
	}


	/**
	 * Writes image index to a new output file and returns its path, or null when nothing is open
	 * or reading fails.
	 */
	public String extractImage(int index) {
		String outputPath;
		ImageEntry entry;

		outputPath = null;
		if(this.pdfFile != null && this.baseName != null && this.images != null && this.images.length > index) {
			entry = this.images[index];
			try {
				outputPath = this.copyImageToFile(this.pdfFile, this.baseName, index, entry.getOffset(), entry.getLength());
			} 
			catch(IOException e) {
				// ignore
			}
		}
		return outputPath;
	}

	/**
	 * Resets every per-file field so isOpen is false afterwards; also runs when nothing is open.
	 */
	public void close() {

		this.filePath = null;
		this.baseName = null;
		this.images = null;
		this.xrefOffsets = null;
		this.rotate180 = false;
		if(this.pdfFile != null) {
			try {
				this.pdfFile.close();
			} 
			catch(IOException e) {
				// ignore
			}
			this.pdfFile = null;
		}
	}

	/**
	 * Extracts through extractImage, then renames that file to outputPath.
	 */
	public boolean saveImage(int index, String outputPath) {
		String inputPath;
		File inputFile, outputFile;
		boolean result;

		result = false;
		inputPath = this.extractImage(index);
		if(inputPath != null) {
			try {
				inputFile = new File(inputPath);
				outputFile = new File(outputPath);
				result = inputFile.renameTo(outputFile);
				if(!result) {
					inputFile.delete();
				}
			} 
			catch(Exception e) {
				// ignore
			}

		}
		return result;
	}

	/**
	 * Any failure, including a malformed number, clears partial state through close.
	 */
	public boolean open(String path) {
		boolean result;

		result = false;
		this.close();
		try {
			this.filePath = path;

			this.baseName = this.stripPdfExtension(path);
			this.pdfFile = new RandomAccessFile(path, "r");
			this.xrefOffsets = this.readXref(this.pdfFile);

			if(this.xrefOffsets == null) {
				throw new IllegalArgumentException();
			}
			this.images = this.findImages(this.pdfFile);
			if(this.images == null) {
				throw new IllegalArgumentException();
			}
			result = true;
		} 
		catch(Exception e) {
			this.close();
			result = false;
		}
		return result;
	}

	/**
	 * Checks header, trailer, xref and Info only; images are not searched. Returns null for an
	 * empty array.
	 */
	public boolean[] checkPdfFiles(String[] filenames) {

		RandomAccessFile pdf = null;
		boolean[] result;
		int count;

		result = null;
		count = filenames.length;

		if(count < 1) {
			return null;
		}

		result = new boolean[count];
		for(int i = 0; i < count; i++) {
			result[i] = false;
			try {
				pdf = new RandomAccessFile(filenames[i], "r");
				result[i] = this.readXref(pdf) != null;
			} 
			catch(Exception e) {
				/* unreadable or malformed file; result stays false */
			} 
			finally {
				if(pdf != null) {
					try {
						pdf.close();
					} 
					catch(IOException e) {
						// A failed close also reports the file as not usable.
						result[i] = false;
					}
				}
			}
		}
		return result;
	}

	public int getImageCount() {
		if(isOpen()) {
			return this.images.length;
		}
		return 0;
	}

	/**
	 * Opens, copies image 0 and closes, discarding any file opened earlier.
	 */
	public String extractFirstImage(String filePath) {
		if(!this.open(filePath)) {
			return null;
		}
		String result = this.extractImage(0);
		this.close();
		return result;
	}

	/**
	 * False whenever no file is open.
	 */
	public boolean isRotated180() {
	    if( isOpen() ) {
            return rotate180;
        } else {
	        return false;
        }
	}




}
