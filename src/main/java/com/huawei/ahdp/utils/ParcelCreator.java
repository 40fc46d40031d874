/*
 * Parcelable creator that rebuilds ParcelableItem objects from a parcel and allocates
 * ParcelableItem arrays of the requested size.
 */
package com.huawei.ahdp.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new ParcelableItem(parcel, (byte) 0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ParcelableItem[size];
        }
    }
