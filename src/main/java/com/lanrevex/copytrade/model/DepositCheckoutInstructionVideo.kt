/*
 * Stores the video address, read from the JSON key "mobile", into url. It parcels the address as a
 * single string that Creator reads back.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DepositCheckoutInstructionVideo(
    @SerializedName("mobile")
    val url: String
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    class Creator : Parcelable.Creator<DepositCheckoutInstructionVideo> {
        override fun createFromParcel(parcel: Parcel): DepositCheckoutInstructionVideo {
            // The non-null assertion throws if a null string sits at this position. The writer
            // only writes the non-null url.
            val url = parcel.readString()!!
            return DepositCheckoutInstructionVideo(url = url)
        }

        override fun newArray(size: Int): Array<DepositCheckoutInstructionVideo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DepositCheckoutInstructionVideo> = Creator()
    }

}
