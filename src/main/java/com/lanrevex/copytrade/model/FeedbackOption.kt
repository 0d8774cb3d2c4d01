/*
 * Models a feedback choice that Gson reads from the JSON keys option, translation, min_star and
 * max_star, and that Android passes between components as a Parcelable. The creator reads the
 * fields back in the same order that writeToParcel writes them.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FeedbackOption(
    @SerializedName("option")
    val option: String,

    @SerializedName("translation")
    val translation: String,

    @SerializedName("min_star")
    val min_star: Int,

    @SerializedName("max_star")
    val max_star: Int
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<FeedbackOption> {
        override fun createFromParcel(parcel: Parcel): FeedbackOption {
            // Both strings are read with !!, so a null string in either slot throws
            // NullPointerException.
            return FeedbackOption(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<FeedbackOption?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeString(option)
        parcel.writeString(translation)
        parcel.writeInt(min_star)
        parcel.writeInt(max_star)
    }

    override fun describeContents(): Int {
        return 0
    }

}
