/*
 * Parcelable creator that rebuilds ScanStatus through its Parcel constructor. The untyped
 * createFromParcel and newArray overrides forward to the typed createStatus and newStatusArray.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

import android.os.Parcel;
import android.os.Parcelable;

class ScanStatusCreator implements Parcelable.Creator {
    public ScanStatus createStatus(Parcel parcel) {
        return new ScanStatus(parcel);
    }

    public ScanStatus[] newStatusArray(int count) {
        return new ScanStatus[count];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createStatus(parcel);
    }

    @Override
    public Object[] newArray(int count) {
        return newStatusArray(count);
    }
}
