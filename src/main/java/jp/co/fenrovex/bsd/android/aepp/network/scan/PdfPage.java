/*
 * Holds one PDF page's numbers while ScanPdfWriter writes it, and again when it lists the page in
 * the cross-reference table.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

class PdfPage {
    final ScanPdfWriter owner;
    int pageNumber;
    int objectNumber;
    int rotation;
    int dpi;
    int pixelWidth;
    int pixelHeight;
    int pointWidth;
    int pointHeight;
    long imageLength;
    /**
     * Entry i holds the file offset of object objectNumber + i, so the five entries are already in
     * xref order.
     */
    long[] offsets;

    PdfPage(ScanPdfWriter scanPdfWriter) {
        owner = scanPdfWriter;
        offsets = new long[5];
    }
}
