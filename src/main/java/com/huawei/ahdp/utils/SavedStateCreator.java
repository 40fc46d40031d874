/*
 * Parcelable.Creator for SavedState, declared with raw types, so callers receive Object and must
 * cast.
 */
package com.huawei.ahdp.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SavedState from a Parcel. newArray returns an array of nulls of the given size.
 */
final class SavedStateCreator implements Parcelable.Creator
{
    /**
     * Create from parcel.
     * @param source source
     * @return Object
     */
    @Override
    public Object createFromParcel(Parcel source)
    {
        // All reading is delegated to SavedState's Parcel constructor, which keeps the field order
        // in one place.
        return new SavedState(source);
    }
    
    /**
     * Create new array.
     * @param size size
     * @return Object
     */
    @Override
    public Object[] newArray(int size)
    {
        return new SavedState[size];
    }

}
