/*
 * Holds an optional text and an optional icon string used as a slide title or description. It
 * parcels them as two strings, text first.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DepositCheckoutInstructionText(
    @SerializedName("text")
    val text: String?,
    @SerializedName("icon")
    val icon: String?
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * No presence flags are needed here because writeString accepts null and readString returns
     * it, so both fields can round-trip as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(icon)
    }

    class Creator : Parcelable.Creator<DepositCheckoutInstructionText> {
        override fun createFromParcel(parcel: Parcel): DepositCheckoutInstructionText {
            // Reads in the same order as writeToParcel: text first, then icon. Swapping either
            // side alone would exchange the two values.
            val text = parcel.readString()
            val icon = parcel.readString()
            return DepositCheckoutInstructionText(
                text = text,
                icon = icon
            )
        }

        override fun newArray(size: Int): Array<DepositCheckoutInstructionText?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DepositCheckoutInstructionText> = Creator()
    }

}
