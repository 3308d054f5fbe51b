/*
 * Builds a PDF 1.3 file from JPEG files, one page per image, writing straight into a work file.
 * startDocument opens the file and writes the header. Each addPage appends five objects for one
 * page and copies the JPEG bytes in as a DCTDecode image stream. close(true) then appends the
 * Pages tree, Catalog, Info, xref table and trailer, while close(false) deletes the work file and
 * every JPEG added. Objects 1 to 3 are reserved for the Catalog, Pages and Info, so page n uses
 * objects 4 + 5(n-1) to 8 + 5(n-1).
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;
import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;
import jp.co.fenrovex.bsd.android.aepp.network.Axis;
import jp.co.fenrovex.bsd.android.aepp.network.DocumentSource;

public class ScanPdfWriter {
    private String fileName;
    private int dpi;
    private int imageWidth;
    private int imageHeight;
    /**
     * When true, writePage gets a non-zero flag, and so /Rotate 180, for the 2nd, 4th and later
     * even pages.
     */
    private boolean alternateRotation;
    /**
     * Highest object number used so far. It starts at 3 and grows by 5 per page, so objectCounter
     * + 1 is the xref /Size.
     */
    private int objectCounter;
    private int pageCount;
    /**
     * Entry 0 is the xref table's own offset for startxref; entries 1 to 3 are the offsets of
     * objects 1 to 3.
     */
    private long[] xrefOffsets;
    private ArrayList pageList;
    /**
     * JPEG paths added so far; its size before an add is the new page's zero-based index.
     */
    private ArrayList tempFileNames;
    File tempFile;
    private byte[] copyBuffer;

    RandomAccessFile outputFile;

    public ScanPdfWriter() {
        super();

        pageList = new ArrayList();
        tempFileNames = new ArrayList();
        tempFile = null;
        outputFile = null;
        copyBuffer = new byte[4096];
    }

    private void writeHeader(RandomAccessFile outFile) throws IOException {
        outFile.writeBytes("%PDF-1.3\n");
    }

    /**
     * Appends the document-level objects after the last page, then the xref and trailer. Xref
     * entries must follow object-number order, so objects 1 to 3 come from xrefOffsets, then five
     * entries per page in pageList order, even though those objects were written in another order.
     * With two pages objectCounter is 13, so refCount and /Size are 14: one free entry, three
     * fixed ones and ten page entries.
     */
    private void writeDocument(RandomAccessFile outFile, ArrayList pages) throws IOException, ScanException {
        PdfPage page;
        int refCount;
        int i;

        refCount = objectCounter + 1;

        xrefOffsets[2] = currentOffset(outFile);

        outFile.writeBytes("2 0 obj\n<<\n/Type /Pages\n/Kids [ ");

        Iterator it = pages.iterator();
        while (it.hasNext()) {
            page = (PdfPage) it.next();

            outFile.writeBytes(String.format("%d 0 R ", page.objectNumber));
        }

        outFile.writeBytes(String.format("]\n/Count %d\n>>\nendobj\n", pageCount));


        xrefOffsets[1] = currentOffset(outFile);

        outFile.writeBytes("1 0 obj\n<<\n/Type /Catalog\n/Pages 2 0 R\n>>\nendobj\n");


        xrefOffsets[3] = currentOffset(outFile);

        outFile.writeBytes(String.format("3 0 obj\n<<\n/Creator (Acme Scanner)\n/Producer (Acme Producer)\n/CreationDate %s\n>>\nendobj\n", buildCreationDate()));


        xrefOffsets[0] = currentOffset(outFile);

        outFile.writeBytes(String.format("xref\n0 %d\n0000000000 65535 f \n", refCount));
        outFile.writeBytes(String.format("%010d 00000 n \n%010d 00000 n \n%010d 00000 n \n", xrefOffsets[1], xrefOffsets[2], xrefOffsets[3]));

        int xrefCount = 4;
        it = pages.iterator();
        while (it.hasNext()) {
            page = (PdfPage) it.next();
            for (i = 0; i < 5; i++, xrefCount++) {
                outFile.writeBytes(String.format("%010d 00000 n \n", page.offsets[i]));
            }
        }
        // If pageList and objectCounter disagree, the xref would not match /Size, so the document
        // is not finished.
        if (xrefCount != refCount) {
            throw new ScanException("fatal");
        }

        // String.format turns %%%% into the %%EOF marker; startxref points at the xref table saved
        // in xrefOffsets[0].
        outFile.writeBytes(String.format("trailer\n<<\n/Size %d\n/Root 1 0 R\n/Info 3 0 R\n>>\nstartxref\n%d\n%%%%EOF\n", refCount, xrefOffsets[0]));
    }

    /**
     * Closes the image stream that writePage opened, then writes object objectNumber + 2, the
     * image's indirect /Length. It must run after copyImageData has set imageLength.
     */
    private void writeStreamEnd(RandomAccessFile outFile, PdfPage page) throws IOException, ScanException {
        outFile.writeBytes("endstream\nendobj\n");

        page.offsets[2] = currentOffset(outFile);
        outFile.writeBytes(String.format("%d 0 obj\n%d\nendobj\n", page.objectNumber + 2, page.imageLength));
    }

    /**
     * Reserves five object numbers and writes every object of the page except the image bytes.
     * These are the page object, the content stream and its length object, then the image
     * dictionary with its stream left open. Points come from pixels at 72 per inch with integer
     * division: 1275 pixels at 150 dpi gives 72 * 1275 / 150 = 612.
     */
    private void writePage(RandomAccessFile outFile, PdfPage page, int duplexLongPageNo) throws IOException, ScanException {
        objectCounter += 5;
        pageCount++;

        page.pageNumber = pageCount;
        // Page 1 takes objects 4 to 8, page 2 takes 9 to 13.
        page.objectNumber = 4 + 5 * (page.pageNumber - 1);
        page.rotation = 0;
        page.dpi = dpi;
        page.pixelWidth = imageWidth;
        page.pixelHeight = imageHeight;
        page.pointWidth = 72 * imageWidth / dpi;
        page.pointHeight = 72 * imageHeight / dpi;
        page.imageLength = 0;

        page.offsets[0] = currentOffset(outFile);


        if (duplexLongPageNo == 0) {
            outFile.writeBytes(String.format("%d 0 obj\n<<\n/Type /Page\n/Parent 2 0 R\n/Resources\n<<\n/XObject << /Im%d %d 0 R >>\n/ProcSet [ /PDF /%s ]\n>>\n/MediaBox [ 0 0 %d %d ]\n/Contents %d 0 R\n>>\nendobj\n"
                    , page.objectNumber + 0
                    , page.pageNumber
                    , page.objectNumber + 1
                    , "ImageC"
                    , page.pointWidth
                    , page.pointHeight
                    , page.objectNumber + 3
            ));
        } else {
            outFile.writeBytes(String.format("%d 0 obj\n<<\n/Type /Page\n/Parent 2 0 R\n/Resources\n<<\n/XObject << /Im%d %d 0 R >>\n/ProcSet [ /PDF /%s ]\n>>\n/Rotate 180\n/MediaBox [ 0 0 %d %d ]\n/Contents %d 0 R\n>>\nendobj\n"
                    , page.objectNumber + 0
                    , page.pageNumber
                    , page.objectNumber + 1
                    , "ImageC"
                    , page.pointWidth
                    , page.pointHeight
                    , page.objectNumber + 3
            ));
        }

        page.offsets[3] = currentOffset(outFile);

        // The length is an indirect reference because object objectNumber + 4 is written only
        // after the stream.
        outFile.writeBytes(String.format("%d 0 obj\n<< /Length %d 0 R >>\nstream\n", page.objectNumber + 3, page.objectNumber + 4));

        // Scales the image's unit square to the page size in points and paints /Im<pageNumber>.
        String contentsData = String.format("q\n%d 0 0 %d 0 0 cm\n/Im%d Do\nQ\n"
                , page.pointWidth
                , page.pointHeight
                , page.pageNumber
        );
        // The content is ASCII and writeBytes writes one byte per char, so the char count equals
        // the stream's byte length.
        int contentsLength = contentsData.length();
        outFile.writeBytes(contentsData);

        outFile.writeBytes("endstream\nendobj\n");


        page.offsets[4] = currentOffset(outFile);

        outFile.writeBytes(String.format("%d 0 obj\n%d\nendobj\n", page.objectNumber + 4, contentsLength));

        page.offsets[1] = currentOffset(outFile);

        // /Length points to object objectNumber + 2, which writeStreamEnd writes once the JPEG has
        // been copied in.
        outFile.writeBytes(String.format("%d 0 obj\n<<\n/Length %d 0 R\n/Type /XObject\n/Subtype /Image\n/Width %d /Height %d\n/ColorSpace /%s\n/BitsPerComponent %d\n/Filter /DCTDecode\n>>\nstream\n",
                        page.objectNumber + 1
                        , page.objectNumber + 2
                        , page.pixelWidth
                        , page.pixelHeight
                        , "DeviceRGB"
                        , 8
        ));
    }

    /**
     * Copies the JPEG in buffer-sized chunks into the open image stream, then takes the file's
     * length as imageLength. Any IOException, including a missing file, becomes ScanException
     * "storage"; the input is closed on both paths.
     */
    private void copyImageData(RandomAccessFile fileImage, PdfPage page, String filePath) throws ScanException {
        File imageFile;
        FileInputStream fileInput;

        fileInput = null;
        try {
            int readLength;

            imageFile = new File(filePath);
            fileInput = new FileInputStream(imageFile);

            while (true) {
                readLength = fileInput.read(copyBuffer);
                if (readLength < 0) {
                    page.imageLength = imageFile.length();
                    break;
                }

                fileImage.write(copyBuffer, 0, readLength);
            }
        } catch (IOException e) {
            throw new ScanException("storage");
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Xref entries hold offsets in ten digits, so a position above 9999999999 is rejected as
     * fatal.
     */
    private long currentOffset(RandomAccessFile outFile) throws IOException, ScanException {
        long fileOffset;

        fileOffset = outFile.getFilePointer();
        if (fileOffset > 9999999999L) {
            throw new ScanException("fatal");
        }

        return fileOffset;
    }

    private String buildCreationDate() {
        Date currentDate;
        String formatDate;
        String formatZone;
        StringBuffer timeZone;
        String creationDate;

        currentDate = new Date();

        SimpleDateFormat format;
        format = new SimpleDateFormat("yyyyMMddHHmmss");
        formatDate = format.format(currentDate);

        format = new SimpleDateFormat("Z");
        formatZone = format.format(currentDate);

        timeZone = new StringBuffer(formatZone);
        // Builds the PDF form (D:yyyyMMddHHmmss+hh'mm') from local time. A "Z" zone such as +0900
        // becomes +09'00 after the insert at index 3, and +09'00' after the append.
        timeZone.insert(3, "'");
        timeZone.append("'");

        creationDate = "(D:" + formatDate + timeZone + ")";

        return creationDate;
    }

    /**
     * Only meaningful after startDocument has set fileName.
     */
    public String getFilePath() {
        return StoragePaths.workDirPath + "/" + fileName;
    }

    /**
     * Appends one page from the JPEG at jpegPath and returns whether it worked; startDocument must
     * have opened the file. The page goes into pageList and tempFileNames only after the page
     * objects, image bytes and stream end are all written, so the undo path below has nothing to
     * remove from the lists.
     */
    public boolean addPage(String jpegPath) {
        boolean result;
        // Stays -1 if the file position could not be read, and then nothing is truncated.
        long pageStart = -1;
        int objects = objectCounter;
        int pages = pageCount;

        result = false;
        try {
            int pagesAdded;

            pagesAdded = tempFileNames.size();
            pageStart = outputFile.getFilePointer();

            PdfPage page = new PdfPage(this);
            if (alternateRotation) {
                // pagesAdded % 2 is 1 for the second, fourth and later even pages.
                writePage(outputFile, page, pagesAdded % 2);
            } else {
                writePage(outputFile, page, 0);
            }

            copyImageData(outputFile, page, jpegPath);

            writeStreamEnd(outputFile, page);

            pageList.add(page);
            tempFileNames.add(jpegPath);

            result = true;
        } catch (IOException e) {
        } catch (ScanException e) {
        }

        // A failed page is taken back out of the counters and the file, so the document stays
        // as it was before this call.
        if (!result && pageStart >= 0) {
            objectCounter = objects;
            pageCount = pages;
            try {
                outputFile.setLength(pageStart);
            } catch (IOException e) {
            }
        }

        return result;
    }

    /**
     * Opens a work file named from MediaFileUtils.getBaseName of the first path plus .wkp. It then
     * takes dpi and image size for the current source from scanParams, resets counters and lists,
     * and writes the header. Any exception, an empty fileNames list included, makes it call
     * close(false) and return false.
     */
    public boolean startDocument(ArrayList fileNames, ScanStatus scanStatus, ScanParams scanParams) {
        boolean result;
        String firstName;

        result = false;
        try {
            firstName = (String) fileNames.get(0);
            fileName = MediaFileUtils.getBaseName(firstName);
            fileName += ".wkp";

            dpi = scanParams.getResolutionDpi();
            DocumentSource source = scanStatus.getSource();
            imageWidth = scanParams.getDimensionForSource(source, Axis.X);
            imageHeight = scanParams.getDimensionForSource(source, Axis.Y);
            alternateRotation = false;
            // Rotation alternates only for a BOTH_ADF source whose duplex code equals that of
            // LongPageMode.ENABLE_LONG.
            if (DocumentSource.BOTH_ADF == source
             && scanParams.getDuplexCode() == scanParams.getDuplexCode(LongPageMode.ENABLE_LONG)) {
                alternateRotation = true;
            }

            objectCounter = 3;
            pageCount = 0;
            xrefOffsets = new long[4];

            pageList.clear();
            tempFileNames.clear();

            tempFile = new File(StoragePaths.workDirPath, fileName);
            tempFile.createNewFile();

            outputFile = new RandomAccessFile(tempFile, "rw");
            // A file left under the same name by an earlier scan is emptied first.
            outputFile.setLength(0);

            writeHeader(outputFile);

            result = true;
        } catch (IOException e) {
        } catch (ScanException e) {
        } catch (Exception e) {
        }

        if (!result) {
            close(false);
        }

        return result;
    }

    /**
     * With isConfirm true, finishes the document and keeps the files; with false, deletes the work
     * file and every added JPEG. In both cases the file is closed and the lists and fields are
     * reset. The result is false if writing, closing or a JPEG deletion threw.
     */
    public boolean close(boolean isConfirm) {
        boolean result;

        result = true;
        if (isConfirm) {
            try {
                writeDocument(outputFile, pageList);
            } catch (IOException e) {
                result = false;
            } catch (ScanException e) {
                result = false;
            }
        }

        if (outputFile != null) {
            try {
                outputFile.close();
            } catch (IOException e) {
                result = false;
            }
        }

        if (!isConfirm) {
            if ((tempFile != null) && (tempFile.exists())) {
                tempFile.delete();
            }

            for (int idx = 0; idx < tempFileNames.size(); idx++) {
                try {
                    File tempJpeg = new File((String) tempFileNames.get(idx));
                    if (tempJpeg.exists()) {
                        tempJpeg.delete();
                    }
                } catch (Exception ignored) {
                    result = false;
                }
            }
        }

        tempFile = null;
        outputFile = null;
        tempFileNames.clear();
        pageList.clear();

        return result;
    }
}
