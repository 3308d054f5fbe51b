/*
 * Parcelable snapshot of print progress: state, request, detail, sequence and one skipped-images
 * flag. SelphyService changes it through the package-private setters, and clients read it with
 * getValues, getState and hasSkippedImages after it crosses binder. The Parcel constructor reads
 * the fields in the order writeToParcel writes them, ending with the flag array, and the two must
 * stay in step.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import android.os.Parcel;
import android.os.Parcelable;

public class SelphyStatus implements Parcelable
{
    private int state;
    private int request;
    private int detail;
    private int sequence;
    private boolean flags[];

    public SelphyStatus()
    {
        state = 1;
        request = 0;
        detail = 0;
        sequence = 0;
        // A one-element array so that the flag can travel through writeBooleanArray and
        // readBooleanArray.
        flags = (new boolean[1]);
        flags[0] = false;
    }

    public SelphyStatus(Parcel parcel)
    {
        // readBooleanArray fills an existing array and fails if the lengths differ, so the array
        // is allocated before the read.
        flags = (new boolean[1]);
        state = parcel.readInt();
        request = parcel.readInt();
        detail = parcel.readInt();
        sequence = parcel.readInt();
        parcel.readBooleanArray(flags);
    }

    public int getState()
    {
        return state;
    }

    /**
     * The skipped-images flag is left as it is.
     */
    void resetWithDetail(int i)
    {
        state = 1;
        request = 0;
        detail = i;
        sequence = 0;
    }

    void setSkippedImages(boolean skipped)
    {
        flags[0] = skipped;
    }

    /**
     * -1 in request, detail and sequence marks the job as over, and state holds the outcome.
     */
    void setErrorState(int i)
    {
        state = i;
        request = -1;
        detail = -1;
        sequence = -1;
    }

    public boolean hasSkippedImages()
    {
        return flags[0];
    }

    void setState(int i)
    {
        state = i;
    }

    public int[] getValues()
    {
        // Slot 4 is not filled and keeps its default of 0.
        int values[] = new int[5];
        values[0] = state;
        values[1] = request;
        values[2] = detail;
        values[3] = sequence;
        return values;
    }

    public int describeContents()
    {
        return 0;
    }

    void setRequest(int i)
    {
        request = i;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt(state);
        parcel.writeInt(request);
        parcel.writeInt(detail);
        parcel.writeInt(sequence);
        parcel.writeBooleanArray(flags);
    }

    public static final android.os.Parcelable.Creator CREATOR = new SelphyStatusCreator();
}
