/*
 * Holds a deposit instruction: a list of step strings plus a title read from the "title" key. Only
 * the steps are written to and read back from a Parcel.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DepositInstruction(
    @SerializedName("steps") val steps: List<String>

) : Parcelable, Serializable {
    @SerializedName("title")
    private var rawTitle: String? = null

    /**
     * Strips line-break tags with one optional leading whitespace character, so "Pay now <br/>"
     * becomes "Pay now"; a null title stays null.
     */
    val title: String? get() = rawTitle?.replace("\\s?<br(\\s?/)?>".toRegex(), "")

    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(steps)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DepositInstruction> {
        override fun createFromParcel(parcel: Parcel): DepositInstruction {
            return DepositInstruction(parcel)
        }

        override fun newArray(size: Int): Array<DepositInstruction?> {
            return arrayOfNulls(size)
        }
    }
}
