/*
 * Carries one optional success flag, which Gson fills from the "isSuccessful" JSON key. The flag
 * is passed through a Parcel as a presence marker, followed by the value only when there is one.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DepositValidateAnswer(
    @SerializedName("isSuccessful") val isSuccessful: Boolean? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<DepositValidateAnswer> = object : Parcelable.Creator<DepositValidateAnswer> {
            override fun createFromParcel(parcel: Parcel) : DepositValidateAnswer {
                val isSuccessfulParcel = parcel.readInt()
                // A leading 0 means the flag was null and no second int was written. Otherwise the
                // next int is the flag, and any nonzero value means true.
                val isSuccessful = if (isSuccessfulParcel == 0) null else parcel.readInt() != 0
                return DepositValidateAnswer(isSuccessful)
            }

            override fun newArray(size: Int) : Array<DepositValidateAnswer?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() : Int = 0

    override fun writeToParcel(parcel: Parcel, flags : Int) {
        // true is written as 1 then 1, false as 1 then 0, and null as a single 0.
        if (isSuccessful == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if(isSuccessful) 1 else 0)
        }
    }
}
