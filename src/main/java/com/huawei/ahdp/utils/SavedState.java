/*
 * Parcels the superclass state and then the current page as one int.
 */
package com.huawei.ahdp.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of a CirclePageIndicator: the page it shows.
 */
class SavedState extends View.BaseSavedState
{
    /**
     * Parcelable requires this static CREATOR to rebuild the state from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    int currentPage;

    SavedState(Parcelable superState)
    {
        super(superState);
    }

    /**
     * Reads in the same order writeToParcel writes: the superclass state first, then the page.
     */
    SavedState(Parcel in)
    {
        super(in);
        currentPage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(currentPage);
    }
}
