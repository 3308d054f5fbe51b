package jp.co.fenrovex.bsd.android.aepp.network.scan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.fenrovex.bsd.android.aepp.common.StoragePaths;

/**
 * Writes each page to a .tmp file in the work directory and renames it to .wrk once complete.
 */
public class ScanFileManager
{
    private String pageFileName;
    private String jobName;

    /**
     * The name is the given one, else a new "SCN-" timestamp for index 0, else the previous job
     * name. For example, "abc" with index 2 gives "abc-2.tmp".
     */
    public OutputStream openPage(final String jobName, final int index) throws IOException {
        String name = this.jobName;
        if (jobName != null) {
            name = jobName;
        }
        else if (index == 0) {
            final Date d = new Date();
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
            name = "SCN-" + simpleDateFormat.format(d);
        }
        final String pageName = name + "-" + index;
        final File file = new File(StoragePaths.workDirPath, pageName + ".tmp");
        // Rejects names whose canonical path leaves the work directory, such as ones containing
        // "../". The job and page names then stay unchanged.
        if (!this.isInWorkDir(file)) {
            throw new IOException("invalid page file name");
        }
        this.jobName = name;
        this.pageFileName = pageName;
        file.createNewFile();
        return new FileOutputStream(file);
    }

    private boolean isInWorkDir(final File file) throws IOException {
        final File base = new File(StoragePaths.workDirPath, ".").getCanonicalFile();
        final File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(base);
    }

    public String getJobName() {
        return this.jobName;
    }

    /**
     * Closes the stream. When keep is true, keeps the page as .wrk and returns its path; otherwise
     * deletes it and returns null. Any exception, or no open page, also gives null.
     */
    public String finishPage(final OutputStream outputStream, final boolean keep) {
        String path = null;
        if (this.pageFileName != null) {
            path = StoragePaths.workDirPath + "/" + this.pageFileName + ".wrk";
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                final File file = new File(StoragePaths.workDirPath, this.pageFileName + ".tmp");
                if (keep) {
                    file.renameTo(new File(path));
                }
                else {
                    file.delete();
                    path = null;
                }
            }
            catch (Exception ex) {
                path = null;
            }
            finally {
                // Cleared in every case, so a second call for the same page does nothing.
                this.pageFileName = null;
            }
        }
        return path;
    }
}
