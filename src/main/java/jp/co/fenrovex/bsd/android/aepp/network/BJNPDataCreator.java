/*
 * Parcelable.Creator behind BJNPData.CREATOR. createFromParcel delegates to parseFromParcel, which
 * calls the BJNPData(Parcel) constructor, and newArray delegates to createBJNPDataArray. Their
 * results are returned as Object and Object[] because the Creator is untyped.
 */
package jp.co.fenrovex.bsd.android.aepp.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * クリエータークラス.
 */
class BJNPDataCreator implements Parcelable.Creator {

	/**
	 * ParcelからBJNPDataオブジェクトを作成.
	 * 
	 * @param in
	 *            Parcel
	 * @return BJNPDataオブジェクト
	 */
	public BJNPData parseFromParcel(Parcel in) {
		return new BJNPData(in);
	}

	/**
	 * BJNPDataの配列を生成.
	 * 
	 * @param size
	 *            配列サイズ
	 * @return BJNPDataの配列
	 */
	public BJNPData[] createBJNPDataArray(int size) {
		// The array elements start as null. The Parcel framework fills them.
		return new BJNPData[size];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return parseFromParcel(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createBJNPDataArray(size);
	}
}
