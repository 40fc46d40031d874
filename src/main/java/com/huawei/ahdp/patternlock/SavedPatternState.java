/*
 * Carries the cell indexes and the DisplayMode ordinal through a Parcel. writeToParcel and the
 * Parcel constructor must keep the same order, superclass state first, then the array, then the
 * int, or a restore reads wrong values.
 */
package com.huawei.ahdp.patternlock;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * What LockPatternView keeps over a restart: its dots (row * 3 + column each) and its DisplayMode.
 */
final class SavedPatternState extends View.BaseSavedState {
	
	/**
	 * Android finds this static CREATOR field by name to rebuild the state.
	 */
	public static final Parcelable.Creator CREATOR = new SavedPatternStateCreator();
	
	final int[] cells;
	final int displayMode;
	
	SavedPatternState(Parcelable superState, int[] cells, int displayMode) {
		super(superState);
		this.cells = cells;
		this.displayMode = displayMode;
	}
	
	SavedPatternState(Parcel in) {
		super(in);
		cells = in.createIntArray();
		displayMode = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeIntArray(cells);
		dest.writeInt(displayMode);
	}
	
}
