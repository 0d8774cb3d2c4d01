/*
 * Wraps a single string taken from the JSON key "mobile" and parcels it as one string, which
 * Creator reads back.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DepositCheckoutInstructionImage(
    @SerializedName("mobile")
    val mobile: String
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mobile)
    }

    class Creator : Parcelable.Creator<DepositCheckoutInstructionImage> {
        override fun createFromParcel(parcel: Parcel): DepositCheckoutInstructionImage {
            // The non-null assertion throws if the parcel holds a null string at this position.
            // writeToParcel writes the property, which cannot be null.
            val mobile = parcel.readString()!!
            return DepositCheckoutInstructionImage(mobile = mobile)
        }

        override fun newArray(size: Int): Array<DepositCheckoutInstructionImage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DepositCheckoutInstructionImage> = Creator()
    }

}
