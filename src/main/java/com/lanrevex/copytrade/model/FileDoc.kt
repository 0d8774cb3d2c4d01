/*
 * Holds a file's name and label, which Gson reads from JSON and Android carries between components
 * as a Parcelable.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FileDoc(

    @SerializedName("name")
    val name: String,

    @SerializedName("label")
    val label: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<FileDoc> {
        override fun createFromParcel(parcel: Parcel): FileDoc {
            // Reads name and then label, the order writeToParcel writes them; a null string in
            // either slot throws NullPointerException through !!.
            return FileDoc(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FileDoc?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeString(name)
        parcel.writeString(label)

    }

    override fun describeContents(): Int {
        return 0
    }
}
