/*
 * Holds the result of a deposit request as parsed by Gson: an optional request id, an optional
 * transaction id, a required action string and an optional map of string fields. writeToParcel and
 * the CREATOR must agree on one fixed order. Each optional value is preceded by a 1/0 presence
 * int, and the action string sits between the ids and the map.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DoDepositAnswer(
        @SerializedName("depositRequestId") val depositRequestId: Int? = null,
        @SerializedName("transactionId") val transactionId: Int? = null,
        @SerializedName("action") val action: String,
        @SerializedName("fields") val fields: Map<String, String>? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<DoDepositAnswer> = object : Parcelable.Creator<DoDepositAnswer> {
            override fun createFromParcel(parcel: Parcel) : DoDepositAnswer {
                // A 0 marker means the id was null and nothing more was written for it, so the
                // next int already belongs to the transaction id.
                val depositRequestIdParcel = parcel.readInt()
                val depositRequestId = if (depositRequestIdParcel == 0) null else parcel.readInt()
                val transactionIdParcel = parcel.readInt()
                val transactionId = if (transactionIdParcel == 0) null else parcel.readInt()
                // action cannot be null, so this read throws if the parcel gives back a null
                // string.
                val action = parcel.readString()!!
                val fieldsParcel = parcel.readInt()
                // A present map is laid out as marker 1, then the entry count, then key and value
                // strings alternating; for example {"a"="b"} is written as 1, 1, "a", "b".
                val fields = if (fieldsParcel == 0) null else {
                    val fieldsSize = parcel.readInt()
                    val fieldsMap : MutableMap<String, String> = mutableMapOf()
                    for (i in 0 until fieldsSize) {
                        fieldsMap[parcel.readString()!!] = parcel.readString()!!
                    }
                    fieldsMap as Map<String, String>
                }
                return DoDepositAnswer(depositRequestId, transactionId, action, fields)
            }

            override fun newArray(size: Int) : Array<DoDepositAnswer?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() : Int = 0

    override fun writeToParcel(parcel: Parcel, flags : Int) {
        if (depositRequestId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(depositRequestId)
        }
        if (transactionId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(transactionId)
        }
        parcel.writeString(action)
        // A null map writes only the 0 marker, which the reader turns back into null rather than
        // an empty map.
        fields?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (field in it.iterator()) {
                parcel.writeString(field.key)
                parcel.writeString(field.value)
            }
        } ?: run {
            parcel.writeInt(0)
        }
    }
}
