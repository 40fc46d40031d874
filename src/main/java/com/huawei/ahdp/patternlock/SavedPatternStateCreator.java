/*
 * Parcelable creator that rebuilds a SavedPatternState from a Parcel and allocates typed
 * SavedPatternState arrays of the requested size.
 */
package com.huawei.ahdp.patternlock;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedPatternStateCreator implements Parcelable.Creator {
	
	@Override
	public final Object createFromParcel(final Parcel parcel) {
		return new SavedPatternState(parcel);
	}
	
	@Override
	public final Object[] newArray(final int size) {
		return new SavedPatternState[size];
	}
	
}
