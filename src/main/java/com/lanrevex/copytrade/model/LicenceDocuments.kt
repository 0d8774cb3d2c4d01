/*
 * Holds two optional strings that Gson fills from the JSON keys shown and lets Android components
 * pass them as a Parcelable, writing and reading both fields in one fixed order.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LicenceDocuments(
        @SerializedName("licence")
        val licence: String? = null,
        @SerializedName("caWebView")
        val caWebView: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // licence goes first and caWebView second, and createFromParcel reads them back by
        // position, so reordering either side would swap the two values.
        parcel.writeString(licence)
        parcel.writeString(caWebView)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LicenceDocuments> {
            override fun createFromParcel(parcel: Parcel): LicenceDocuments {
                return LicenceDocuments(
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<LicenceDocuments?> {
                return arrayOfNulls(size)
            }
        }
    }
}
