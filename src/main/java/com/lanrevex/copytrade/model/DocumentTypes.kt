/*
 * Pairs the identity and address-proof document groups as one Parcelable. Both fields are
 * non-null, so they are written back to back with no presence flags.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DocumentTypes(
    @SerializedName("pid")
    val pid: DocumentList,
    @SerializedName("address_proof")
    val addressProof: DocumentList
) : Parcelable {
    /**
     * Must read pid then addressProof, the order writeToParcel uses, since nothing in the parcel
     * marks where one group ends.
     */
    constructor(parcel: Parcel) : this(
        DocumentList.createFromParcel(parcel),
        DocumentList.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        pid.writeToParcel(parcel, flags)
        addressProof.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DocumentTypes> {
        override fun createFromParcel(parcel: Parcel): DocumentTypes {
            return DocumentTypes(parcel)
        }

        override fun newArray(size: Int): Array<DocumentTypes?> {
            return arrayOfNulls(size)
        }
    }
}
