/*
 * Wraps a single name string, which Gson reads from the JSON key "pid", and implements Parcelable
 * by writing and reading just that one string.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OnlyFor(
    @SerializedName("pid")
    val name: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OnlyFor> {
        /**
         * The !! throws if the parcel holds null here, so name is never null after unparceling.
         */
        override fun createFromParcel(parcel: Parcel): OnlyFor = OnlyFor(parcel.readString()!!)

        override fun newArray(size: Int): Array<OnlyFor?> = arrayOfNulls(size)
    }
}
