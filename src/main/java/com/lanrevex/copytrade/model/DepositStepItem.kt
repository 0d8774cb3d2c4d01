/*
 * Holds one step's icon and text, plus an optional url and icon format. It writes them to an
 * Android Parcel as four strings in a fixed order, and Creator reads them back in that same order.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DepositStepItem(
    @SerializedName("icon")
    val icon: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("iconFormat")
    val iconFormat: String? = null,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(icon)
            writeString(text)
            writeString(url)
            writeString(iconFormat)
        }
    }

    class Creator : Parcelable.Creator<DepositStepItem> {
        /**
         * icon and text are asserted non-null, so a parcel holding null in either slot throws
         * here.
         */
        override fun createFromParcel(source: Parcel) = DepositStepItem(
            icon = source.readString()!!,
            text = source.readString()!!,
            url = source.readString(),
            iconFormat = source.readString(),
        )

        override fun newArray(size: Int) = arrayOfNulls<DepositStepItem?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DepositStepItem> = Creator()
    }
}
