/*
 * Holds one group of documents, parsed by Gson from the JSON keys in the annotations and passed
 * around as an Android Parcelable. writeToParcel flattens the fields in a fixed order, and the
 * Parcel constructor reads them back in that same order. The list is written as a count followed
 * by its elements. Each nullable object field is preceded by a 1 or 0 presence flag.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DocumentList(
    @SerializedName("type")
    val type: String,
    @SerializedName("documentsTitle")
    val documentsTitle: String,
    @SerializedName("documents")
    val documents: ArrayList<Document>,
    @SerializedName("onlyFor")
    val onlyFor: OnlyFor?,
    @SerializedName("positiveRequirements")
    val positiveRequirements: String?,
    @SerializedName("negativeRequirements")
    val negativeRequirements: String?,
    @SerializedName("isApproved")
    val isApproved: Boolean,
    @SerializedName("cameraType")
    val cameraType: CameraType?
) : Parcelable {
    /**
     * Reads must follow writeToParcel step for step, or every later field lands in the wrong slot.
     * The !! on the first two strings throws if null was stored there.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        arrayListOf<Document>().apply {
            with (parcel) {
                // The int read first is the element count, e.g. 2 means two Document records
                // follow back to back.
                repeat(readInt()) {
                    add(Document.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.takeIf { it.readInt() != 0 }?.let { OnlyFor.createFromParcel(it) },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.takeIf { it.readInt() != 0 }?.let { CameraType.valueOf(it.readString()!!) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with (parcel) {
            writeString(type)
            writeString(documentsTitle)
            writeInt(documents.size)
            documents.forEach {
                it.writeToParcel(parcel, flags)
            }
            // Writes a 1 and then the OnlyFor body, or only a 0 when it is null, which is what the
            // takeIf check on read expects.
            onlyFor?.run {
                writeInt(1)
                onlyFor.writeToParcel(parcel, flags)
            } ?: writeInt(0)
            writeString(positiveRequirements)
            writeString(negativeRequirements)
            writeInt(if (isApproved) 1 else 0)
            // The enum is stored by its name, and reading uses valueOf, which throws if the name
            // matches no CameraType constant.
            cameraType?.run {
                writeInt(1)
                writeString(cameraType.name)
            } ?: writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DocumentList> {
        override fun createFromParcel(parcel: Parcel): DocumentList {
            return DocumentList(parcel)
        }

        override fun newArray(size: Int): Array<DocumentList?> {
            return arrayOfNulls(size)
        }
    }
}
