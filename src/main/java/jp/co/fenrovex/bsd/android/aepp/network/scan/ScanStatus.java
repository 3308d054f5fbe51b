/*
 * Parcelable snapshot of a scan job: state, document source, page paths, job name, page number,
 * error code and last-page flag. ScanService fills it through package-private setters while
 * scanning. Binder clients get copies through writeToParcel and the Parcel constructor, whose
 * field orders must match. State and source are held as enum names and turned back into constants
 * on each getter call.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.network.DocumentSource;
import jp.co.fenrovex.bsd.android.aepp.network.PrinterMessage;
import jp.co.fenrovex.bsd.android.aepp.network.ScanState;

public class ScanStatus implements Parcelable, PrinterMessage
{
    /**
     * Set to a ScanStatusCreator; ScanServiceProxy uses it to rebuild a status from a reply.
     */
    public static final Parcelable.Creator CREATOR;
    private ArrayList pages;
    /**
     * A one-element array because it goes through writeBooleanArray, and readBooleanArray needs a
     * target of the same length.
     */
    private boolean[] lastPage;
    private String jobName;
    private int pageNumber;
    private int errorCode;
    /**
     * Stored as a name so the parcel carries a plain string; getState converts it back.
     */
    private String stateName;
    private String sourceName;

    public ScanStatus() {
        // A fresh status reads as IDLE with a BOOK source until runScan calls setSource.
        this.setState(ScanState.IDLE);
        this.pages = new ArrayList();
        this.setSource(DocumentSource.BOOK);
        this.lastPage = new boolean[1];
        this.jobName = null;
        this.pageNumber = 0;
        this.errorCode = 0;
    }

    public int describeContents() {
        return 0;
    }

    public ScanState getState() {
        // Linear lookup by name; a name matching no constant gives null.
        for (final ScanState scanState : ScanState.values()) {
            if (this.stateName.equals(scanState.name())) {
                return scanState;
            }
        }
        return null;
    }

    public DocumentSource getSource() {
        for (final DocumentSource documentSource : DocumentSource.values()) {
            if (this.sourceName.equals(documentSource.name())) {
                return documentSource;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes by the caller show up in this status.
     */
    public ArrayList getPages() {
        return this.pages;
    }

    public int getPageCount() {
        return this.pages.size();
    }

    public boolean isLastPage() {
        return this.lastPage[0];
    }

    public String getJobName() {
        return this.jobName;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    void setState(final ScanState state) {
        this.stateName = state.name();
    }

    void setSource(final DocumentSource documentSource) {
        this.sourceName = documentSource.name();
    }

    void setLastPage(final boolean lastPage) {
        this.lastPage[0] = lastPage;
    }

    void setPageNumber(final int pageNumber) {
        this.pageNumber = pageNumber;
    }

    void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    void setJobName(final String jobName) {
        this.jobName = jobName;
    }

    void addPage(final String e) {
        this.pages.add(e);
    }

    /**
     * The lists are allocated before reading because readStringList and readBooleanArray fill
     * existing objects.
     */
    public ScanStatus(final Parcel parcel) {
        this.pages = new ArrayList();
        this.lastPage = new boolean[1];
        // Reads in the exact order writeToParcel writes; reordering either side breaks decoding.
        parcel.readStringList(this.pages);
        this.stateName = parcel.readString();
        this.sourceName = parcel.readString();
        parcel.readBooleanArray(this.lastPage);
        this.jobName = parcel.readString();
        this.pageNumber = parcel.readInt();
        this.errorCode = parcel.readInt();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeStringList(this.pages);
        parcel.writeString(this.stateName);
        parcel.writeString(this.sourceName);
        parcel.writeBooleanArray(this.lastPage);
        parcel.writeString(this.jobName);
        parcel.writeInt(this.pageNumber);
        parcel.writeInt(this.errorCode);
    }

    static {
        CREATOR = new ScanStatusCreator();
    }
}
