package com.rallarix.selector.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * This is the sealed root of Error and Info, so a when over Event can be exhaustive. It is the
 * Parcelable that the app's event listener receives, and its parcel holds the event's text.
 */
internal sealed class Event : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(toString())
}
