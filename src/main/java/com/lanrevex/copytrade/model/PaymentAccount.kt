/*
 * Carries an account record that Gson maps from JSON, and supports both Java serialization and
 * Android parceling. A Parcel stores values without field names. So createFromParcel must read the
 * fields in exactly the order that writeToParcel writes them, with the map stored as a count
 * followed by its string pairs.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentAccount(
    @SerializedName("id")
    val id: Long,
    @SerializedName("lastUpdated")
    val lastUpdated: String,
    @SerializedName("account")
    val account: String,
    @SerializedName("data")
    val data: Map<String, String>,
    @SerializedName("paymentAccountType")
    val paymentAccountType: String,
    @SerializedName("bankId")
    val bankId: Long,
    @SerializedName("bankName")
    val bankName: String?
): Serializable, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(lastUpdated)
        parcel.writeString(account)
        // The size goes first so the reader knows how many pairs to consume. For example, a
        // two-entry map writes 2, then key1, value1, key2, value2.
        parcel.writeInt(data.size)
        data.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }
        parcel.writeString(paymentAccountType)
        parcel.writeLong(bankId)
        // bankName is the only nullable field, so it is read back without !! while the other
        // strings throw on null.
        parcel.writeString(bankName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentAccount> {
        override fun createFromParcel(parcel: Parcel): PaymentAccount {
            return PaymentAccount(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().let { size ->
                    LinkedHashMap<String, String>(size).apply {
                        // LinkedHashMap keeps the written entry order. Each repeat reads the key
                        // before the value, as writeToParcel wrote them.
                        repeat(size) { put(parcel.readString()!!, parcel.readString()!!) }
                    }
                },
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PaymentAccount?> {
            return arrayOfNulls(size)
        }
    }
}
