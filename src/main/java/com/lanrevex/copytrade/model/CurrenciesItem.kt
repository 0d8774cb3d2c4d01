/*
 * Currency entry with Gson field names, passed between Android components as a Parcel.
 * writeToParcel and createFromParcel must keep the same order: rate flag, then the rate if
 * present, then name, sign, minAmount and roundFactor.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CurrenciesItem(
        @field:SerializedName("rate") val rate: Double? = 0.0,
        @field:SerializedName("name") val name: String? = null,
        @field:SerializedName("sign") val sign: String? = null,
        @field:SerializedName("minAmount") val minAmount: String? = null,
        @field:SerializedName("roundFactor") val roundFactor: Int = 100
) : Parcelable, Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0/1 flag marks whether the rate is present
        val rate = this.rate
        if (rate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(rate)
        }
        parcel.writeString(name)
        parcel.writeString(sign)
        parcel.writeString(minAmount)
        // roundFactor is a non-null Int, so it is written without a presence flag.
        parcel.writeInt(roundFactor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CurrenciesItem> {
        override fun createFromParcel(parcel: Parcel): CurrenciesItem {
            // Reads back in write order, so a 0 flag gives a null rate and skips readDouble. For
            // example, a written 1 followed by 2.5 gives a rate of 2.5.
            return CurrenciesItem(if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<CurrenciesItem?> {
            return arrayOfNulls(size)
        }
    }
}
