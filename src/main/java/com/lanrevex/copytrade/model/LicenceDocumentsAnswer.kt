/*
 * Wraps a Gson-mapped map from string keys to LicenceDocuments and makes it Parcelable. The parcel
 * gets a presence flag, then the entry count, then for each entry its key, its own presence flag
 * and the value's fields. createFromParcel reads that same sequence back and hands each non-null
 * value to LicenceDocuments.CREATOR.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LicenceDocumentsAnswer(
        @SerializedName("licenceDocuments")
        val documentsByCountryList: HashMap<String, LicenceDocuments?>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (documentsByCountryList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count comes before the entries so the reader knows how many groups follow; for
            // example, a two-entry map starts with 1 and then 2.
            parcel.writeInt(documentsByCountryList.size)
            documentsByCountryList.entries.forEach {
                parcel.writeString(it.key)
                if (it.value == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    // The value's fields are written inline with no type tag, so the reader must
                    // call LicenceDocuments.CREATOR directly at this point.
                    it.value!!.writeToParcel(parcel, flags)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LicenceDocumentsAnswer> {
            override fun createFromParcel(parcel: Parcel): LicenceDocumentsAnswer {
                // A leading 0 marks a null map; each entry carries its own null marker
                val result: HashMap<String, LicenceDocuments?>? = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val hashMap = HashMap<String, LicenceDocuments?>(size)
                    (0 until size).forEach { _ ->
                        hashMap[parcel.readString()!!] =
                                if (parcel.readInt() == 0) null else LicenceDocuments.CREATOR.createFromParcel(parcel)
                    }

                    hashMap
                } else null
                return LicenceDocumentsAnswer(result)
            }

            override fun newArray(size: Int): Array<LicenceDocumentsAnswer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
