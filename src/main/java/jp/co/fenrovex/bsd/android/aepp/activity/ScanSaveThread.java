/*
 * Saves a finished scan on a worker thread. In PDF mode it first merges the page files into one
 * PDF. It then moves the results into the scan folders, registers each one through
 * insertFileUriByPath, and writes preview bitmaps into the app's files folder. Progress goes to
 * activity.handler as message 9 with currentIndex updated, and both success and failure end with
 * message 7. Entries of activity.imagePaths are renamed in place while the thread runs. On
 * failure, the files gathered in savedFiles are handed to a delete service.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.ImageUtils;
import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;
import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanPdfWriter;

class ScanSaveThread extends Thread {
    /**
     * Taken once from imagePaths at construction. Renames replace entries without changing the
     * list's length, so the value matches the loops below.
     */
    private final int pageCount;
    /**
     * Index of the last page or preview completed. It stays -1 until the first message 9.
     */
    private int currentIndex;
    /**
     * volatile so that a cancel() made from another thread is seen by the loops running in run().
     */
    private volatile boolean cancelled;
    private boolean finished;
    /**
     * Set by writePdf only after a successful close, then moved by savePages to its final name.
     * Outside PDF mode it stays null, which run uses to choose the MIME type.
     */
    private String outputPath;
    /**
     * Final paths recorded by savePages. renderPreview reads them, and startDeleteService receives
     * them after a failure.
     */
    private ArrayList savedFiles;
    private Context context;
    private ContentResolver resolver;
    final ScannerMainActivity activity;

    ScanSaveThread(ScannerMainActivity activity) {
        super();
        this.outputPath = null;
        this.activity = activity;
        this.pageCount = activity.imagePaths.size();
        this.currentIndex = -1;
        this.cancelled = false;
        this.finished = false;
        this.savedFiles = new ArrayList();
        this.context = activity;
        this.resolver = this.context.getContentResolver();
    }

    /**
     * Moves the scan results to their final names under one base name from nextImageName and
     * registers them. It returns false on a null type, no base name, a failed rename or a failed
     * insert. Work already done before the failure is left as it is.
     */
    private boolean savePages(String mimeType) {
        String baseName;
        String scanFile;
        String workPath;
        String imagePath;
        boolean result;
        if (mimeType == null) {
            result = false;
        } else {
            baseName = MediaFileUtils.nextImageName(mimeType);
            if (baseName == null) {
                result = false;
            } else {
                if (mimeType.equals("application/pdf")) {
                    // Moves each page into the work folder under the new base name. Base B, for
                    // example, gives B_0.wrk and B_1.wrk. imagePaths then points at these names,
                    // and renderPreview later uses them for the PDF preview.
                    for (int i = 0; i < this.activity.imagePaths.size(); i++) {
                        scanFile = (String) this.activity.imagePaths.get(i);
                        workPath = StoragePaths.workDirPath
                                + "/" + String.format("%s_%d", baseName, i) + ".wrk";
                        // An early return leaves the pages moved so far under their new names.
                        if (!MediaFileUtils.renameFile(scanFile, workPath)) {
                            return false;
                        }
                        this.activity.imagePaths.set(i, workPath);
                    }

                    scanFile = StoragePaths.scanPdfDirPath + "/" + String.format("%s.pdf", baseName);
                    // outputPath here is the file written by writePdf; it becomes scanPdfDirPath
                    // + "/s.pdf".
                    if (!MediaFileUtils.renameFile(this.outputPath, scanFile)) {
                        return false;
                    }
                    this.outputPath = scanFile;
                    // Recorded before registration, so a failed insert still leaves the PDF path
                    // in savedFiles for startDeleteService.
                    this.savedFiles.add(scanFile);

                    Uri uri = MediaFileUtils.insertFileUriByPath(this.resolver, scanFile, true);
                    // insertFileUriByPath signals a failed insert by returning Uri.EMPTY, which is
                    // compared here by reference.
                    if (uri == Uri.EMPTY) {
                        return false;
                    }
                } else if (mimeType.equals("image/jpeg")) {
                    for (int i = 0; i < this.activity.imagePaths.size(); i++) {
                        // Names here count from 1, unlike the 0-based work names, so page 0 of
                        // base B becomes B_1.jpg.
                        imagePath = StoragePaths.scanImageDirPath
                                + "/" + String.format("%s_%d.jpg", baseName, i + 1);

                        // Removes any existing resolver entry for the target path before a page is
                        // moved there.
                        MediaFileUtils.deleteByName(this.resolver, imagePath);
                        scanFile = (String) this.activity.imagePaths.get(i);
                        if (!MediaFileUtils.renameFile(scanFile, imagePath)) {
                            return false;
                        }
                        // Recorded after the rename succeeds but before the insert, so a failed
                        // insert still leaves this image on the delete list.
                        this.savedFiles.add(imagePath);
                        this.activity.imagePaths.set(i, imagePath);

                        Uri uri = MediaFileUtils.insertFileUriByPath(this.resolver, imagePath, false);
                        if (uri == Uri.EMPTY) {
                            return false;
                        }
                    }
                }
                // A type other than the two handled ones would also reach this point with nothing
                // saved. run only passes those two.
                result = true;
            }
        }
        return result;
    }

    /**
     * Writes a preview bitmap into filesDirPath for each saved file, named after the first field
     * the resolver returns for it. It returns false only when required folders are missing, when a
     * cancel is seen in the JPEG loop, or for an unknown type. A file with no info or an
     * unreadable bitmap is skipped rather than treated as a failure.
     */
    private boolean renderPreview(String mimeType) {
        String filesDir = StoragePaths.filesDirPath;
        boolean success;

        if (!StoragePaths.hasRequiredDirs()) {
            success = false;
        } else {
            Bitmap thumb;
            String savedPath;

            if ("image/jpeg".equals(mimeType)) {
                for (int i = 0; i < this.savedFiles.size(); i++) {
                    String sourcePath;
                    String targetName;

                    String[] info = MediaFileUtils.queryFileInfo(this.context.getContentResolver(),
                            (String) this.savedFiles.get(i), false);

                    if (info == null || info.length <= 0) {
                        continue;
                    } else {
                        targetName = info[0];
                    }

                    sourcePath = (String) this.savedFiles.get(i);
                    thumb = null;

                    try {
                        thumb = ImageUtils.loadBitmap(sourcePath, 95, 0);
                    } catch (Exception e) {
                        AppLog.log(e.toString());
                    }

                    if (thumb == null) {
                        AppLog.log("");
                        continue;
                    } else {
                        // The cancel flag is checked both before and after saveBitmap, so a cancel
                        // during the save stops the loop before it sends progress.
                        if (this.cancelled) {
                            return false;
                        }
                        try {
                            ImageUtils.saveBitmap(filesDir, thumb, targetName, 90);
                        } catch (Exception e) {
                            AppLog.log(e.toString());
                        }

                        if (this.cancelled) {
                            return false;
                        }
                        // currentIndex holds the list index, so skipped files leave gaps. For
                        // example, previews of files 0 and 2 report 0 and then 2.
                        this.currentIndex = i;
                        // progress update
                        this.activity.handler.sendEmptyMessage(9);
                    }
                }
                success = true;
            } else {
                if (!"application/pdf".equals(mimeType)) {
                    AppLog.log("");
                    success = false;
                } else {
                    // In PDF mode savedFiles holds only the PDF, so index 0 is that file. The
                    // preview image comes from imagePaths[0], which savePages has pointed at the
                    // first page's work file.
                    String[] info = MediaFileUtils.queryFileInfo(this.context.getContentResolver(),
                            (String) this.savedFiles.get(0), false);

                    // No info counts as success without a preview.
                    if (info == null) {
                        success = true;
                    } else if (info.length <= 0) {
                        success = true;
                    } else {
                        savedPath = (String) this.activity.imagePaths.get(0);
                        thumb = null;

                        try {
                            thumb = ImageUtils.loadBitmap(savedPath, 95, 0);
                        } catch (Exception e) {
                            AppLog.log(e.toString());
                        }

                        // A missing preview does not fail the PDF save.
                        if (thumb == null) {
                            AppLog.log("");
                            success = true;
                        } else {
                            try {
                                ImageUtils.saveBitmap(filesDir, thumb, info[0], 90);
                            } catch (Exception e) {
                                AppLog.log(e.toString());
                            }

                            this.currentIndex = 0;
                            this.activity.handler.sendEmptyMessage(9);
                            success = true;
                        }
                    }
                }
            }
        }

        return success;
    }

    /**
     * Builds one PDF from imagePaths using the activity's scanStatus and scanParams, adding pages
     * in order and sending message 9 after each page. A start failure returns false at once. A
     * page failure or a cancel closes the writer with false and returns false.
     */
    private boolean writePdf() {
        ScanPdfWriter pdfWriter = new ScanPdfWriter();

        if (!pdfWriter.startDocument(this.activity.imagePaths, this.activity.scanStatus, this.activity.scanParams)) {
            AppLog.log("");
            return false;
        }

        int pageCount = this.activity.imagePaths.size();
        for (int i = 0; i < pageCount; i++) {
            // Checked before each page only, so a cancel that arrives after the last page still
            // produces the PDF.
            if (this.cancelled) {
                pdfWriter.close(false);
                return false;
            }

            if (!pdfWriter.addPage((String) this.activity.imagePaths.get(i))) {
                AppLog.log("");
                pdfWriter.close(false);
                return false;
            }

            this.currentIndex = i;
            this.activity.handler.sendEmptyMessage(9);
        }

        // outputPath is taken from the writer only when close(true) succeeds, so a failed close
        // leaves it null.
        boolean result = pdfWriter.close(true);
        if (result) {
            this.outputPath = pdfWriter.getFilePath();
        }

        return result;
    }

    /**
     * Sets finished before sending message 7. The success path sends the same message without
     * setting it, so isFinished marks a failed run.
     */
    private void reportFailure() {
        startDeleteService();
        this.finished = true;
        // finished
        this.activity.handler.sendEmptyMessage(7);
    }

    /**
     * If nothing was saved yet, the general delete intent from StoragePaths is started. Otherwise
     * the saved paths are passed along as a String array.
     */
    private void startDeleteService() {
        Intent intent = null;

        if (this.savedFiles.size() == 0) {
            intent = StoragePaths.createDeleteIntent(context);
        } else {
             intent = StoragePaths.createDeleteFilesIntent(context,
                    (String[]) this.savedFiles.toArray(new String[0]), false);
        }

        context.startService(intent);
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Only sets the flag. writePdf and renderPreview check it; savePages does not.
     */
    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public void run() {
        // Outside PDF mode writePdf is skipped, outputPath stays null, and the JPEG path
        // follows.
        if (this.activity.pdfMode && !writePdf()) {
            reportFailure();
        } else {
            // savePages fills savedFiles starting from empty, so a later delete covers only paths
            // from this save.
            this.savedFiles.clear();
            String mimeType;
            // Non-null only after writePdf closed the PDF successfully.
            if (this.outputPath == null) {
                mimeType = "image/jpeg";
            } else {
                mimeType = "application/pdf";
            }

            // Each step runs only if the one before it succeeded. Any failure goes to
            // reportFailure, while success ends with a bare message 7.
            if (!savePages(mimeType)) {
                reportFailure();
            } else if (!renderPreview(mimeType)) {
                reportFailure();
            } else {
                this.activity.handler.sendEmptyMessage(7);
            }
        }
    }
}
