/*
 * Holds one label with an optional value, read from the JSON keys label and value. It parcels them
 * as two strings, label first.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DepositCheckoutRow(
    @SerializedName("label")
    val label: String,
    @SerializedName("value")
    val value: String? = null
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The value may be written as null, and it is read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)
    }

    class Creator : Parcelable.Creator<DepositCheckoutRow> {
        override fun createFromParcel(parcel: Parcel): DepositCheckoutRow {
            // The label is read first and asserted non-null, so this throws if the slot holds
            // null. The value may come back null, which matches its default.
            val key = parcel.readString()!!
            val value = parcel.readString()
            return DepositCheckoutRow(label = key, value = value)
        }

        override fun newArray(size: Int): Array<DepositCheckoutRow?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DepositCheckoutRow> = Creator()
    }

}
