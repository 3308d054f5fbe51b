/*
 * Parcelable creator that rebuilds ScanParams through its Parcel constructor. The untyped
 * createFromParcel and newArray overrides forward to the typed createParams and newParamsArray.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

import android.os.Parcel;
import android.os.Parcelable;

class ScanParamsCreator implements Parcelable.Creator {
    public ScanParams createParams(Parcel parcel) {
        return new ScanParams(parcel);
    }

    public ScanParams[] newParamsArray(int count) {
        return new ScanParams[count];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createParams(parcel);
    }

    @Override
    public Object[] newArray(int count) {
        return newParamsArray(count);
    }
}
