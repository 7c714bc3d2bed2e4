/*
 * Parcelable creator for ResourcesBean: builds each bean through its Parcel constructor and makes
 * typed ResourcesBean arrays of the requested size.
 */
package com.lanbedex.android.clientapi.util;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Required CREATOR for implementing the Parcelable interface.
 */
final class ResourcesBeanCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new ResourcesBean(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResourcesBean[size];
    }
}
