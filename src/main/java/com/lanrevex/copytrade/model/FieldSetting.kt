/*
 * Holds an optional isNumber flag that Gson fills from "isNumber" and that can travel by Parcel or
 * by Java serialization.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FieldSetting(
    @SerializedName("isNumber")
    val isNumber: Boolean? = null,
) : Serializable, Parcelable {
    companion object CREATOR : Parcelable.Creator<FieldSetting> {
        override fun createFromParcel(parcel: Parcel): FieldSetting {
            return FieldSetting(
                when (parcel.readInt()) {
                    // A leading 0 means null with nothing after it; otherwise a second int
                    // follows, and nonzero means true.
                    0 -> null
                    else -> parcel.readInt() != 0
                }

            )
        }

        override fun newArray(size: Int): Array<FieldSetting?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        when(isNumber) {
            // Null writes a single 0, true writes 1 then 1, and false writes 1 then 0.
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(if (isNumber) 1 else 0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
