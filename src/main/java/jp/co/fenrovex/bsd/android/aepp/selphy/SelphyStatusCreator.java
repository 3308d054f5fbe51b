/*
 * Parcelable creator that rebuilds a SelphyStatus from a parcel and allocates SelphyStatus arrays
 * of a given length, behind the Object-typed Creator methods.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import android.os.Parcel;
import android.os.Parcelable;

class SelphyStatusCreator implements Parcelable.Creator {

    public SelphyStatus parseStatus(Parcel parcel) {
        return new SelphyStatus( parcel );
    }

    public SelphyStatus[] newStatusArray(int len) {
        return new SelphyStatus[len];
    }

    public Object createFromParcel (Parcel parcel) {
        return parseStatus(parcel);
    }

    @Override
    public Object[] newArray (int len) {
        return newStatusArray(len);
    }
}
