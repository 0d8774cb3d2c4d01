/*
 * Holds a deposit notification (type, main text, optional extra text and transfer type) and writes
 * it to an Android Parcel field by field, with CREATOR rebuilding it in the same order; Gson reads
 * and writes it under the given JSON names.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DepositNotification(
    @SerializedName("type")
    val type: NotificationType,

    @SerializedName("mainText")
    val mainText: String,

    @SerializedName("additionalText")
    val additionalText: String? = null,

    @SerializedName("transferType")
    val transferType: Int? = null
) : Parcelable, Serializable {

    /**
     * Reads fields in the same order writeToParcel writes them; a flag of 0 means transferType was
     * null, otherwise the next int is its value, so 5 is written as 1 then 5.
     */
    constructor(parcel: Parcel) : this(
        type = NotificationType.valueOf(parcel.readString()!!),
        mainText = parcel.readString()!!,
        additionalText = parcel.readString(),
        transferType = if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The enum is stored by name, so valueOf on read needs a constant with that exact name.
        parcel.writeString(type.name)
        parcel.writeString(mainText)
        parcel.writeString(additionalText)
        // Ghi cờ có/không có giá trị trước, rồi mới đến giá trị transferType
        if (transferType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(transferType)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DepositNotification> {
        override fun createFromParcel(parcel: Parcel): DepositNotification {
            return DepositNotification(parcel)
        }

        override fun newArray(size: Int): Array<DepositNotification?> {
            return arrayOfNulls(size)
        }
    }
}
