package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.HashMap
import java.util.LinkedHashMap

data class DocumentSettings(
    @SerializedName("isPending")
    var isPending: Boolean,
    @SerializedName("isRejected")
    var isRejected: Boolean,
    @SerializedName("rejectedMessage")
    var rejectedMessage: String,
    @SerializedName("imageStaticUri")
    val imageStaticUri: String,
    @SerializedName("documentSettings")
    val documentSettings: LinkedHashMap<String, DocumentList>,
    @SerializedName("pendingTimeMessage")
    val pendingTimeMessage: String,
    @SerializedName("showRejectedInstructions")
    val showRejectedInstructions: Boolean,
) : Parcelable {

    /**
     * Declared in the class body, so it is left out of equals, hashCode, copy and the parcel, and
     * an unparcelled instance starts with an empty map.
     */
    private var requestCodeForFileDoc: HashMap<String, Int> = hashMapOf()

    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        with (parcel) {
            val size = readInt()
            // A LinkedHashMap keeps the written order, so position indices are the same before and
            // after a round trip.
            linkedMapOf<String, DocumentList>().apply {
                repeat(size) {
                    // toString() turns a null key into the text "null" instead of throwing.
                    put(readString().toString(), DocumentList(parcel))
                }
            }
        },
        parcel.readString()!!,
        parcel.readInt() != 0,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with (parcel) {
            writeInt(if (isPending) 1 else 0)
            writeInt(if (isRejected) 1 else 0)
            writeString(rejectedMessage)
            writeString(imageStaticUri)
            writeInt(documentSettings.size)
            for ((key, value) in documentSettings) {
                writeString(key)
                value.writeToParcel(this, flags)
            }
            writeString(pendingTimeMessage)
            writeInt(if (showRejectedInstructions) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns the first Document holding a file with that name, in map insertion order, so a name
     * repeated across documents resolves to the earliest one. Returns null if there is no match.
     */
    fun getDocumentByFileDocName(fileDocName: String) : Document? {
        for ((_, value) in documentSettings) {
            value.documents.forEach { d ->
                d.files.forEach { f ->
                    if (f.name == fileDocName) return d
                }
            }
        }
        return null
    }

    /**
     * Same scan as getDocumentByFileDocName, but it returns the enclosing DocumentList.
     */
    fun getDocumentListByFileDocName(fileDocName: String) : DocumentList? {
        for ((_, value) in documentSettings) {
            value.documents.forEach { d ->
                d.files.forEach { f ->
                    if (f.name == fileDocName) return value
                }
            }
        }
        return null
    }

    /**
     * The index counts map entries in iteration order. A miss returns the map size, one past the
     * last valid index, e.g. 3 lists with no match gives 3.
     */
    fun getDocumentListPositionByFileDocName(fileDocName: String): Int {
        documentSettings.entries.forEachIndexed { i, doc ->
            doc.value.documents.forEach { d ->
                d.files.forEach { f ->
                    if (f.name == fileDocName) {
                        return i
                    }
                }
            }
        }
        return documentSettings.size
    }

    /**
     * Matches on DocumentList.type and uses the same miss value: the map size.
     */
    fun getDocumentListPositionByType(documentListType: String): Int {
        documentSettings.entries.forEachIndexed { i, doc ->
            if (doc.value.type == documentListType) {
                return i
            }
        }
        return documentSettings.size
    }

    fun getRequestCodeForFileDoc(fileDoc: FileDoc): Int {
        // Falls back to the first generated request code
        return requestCodeForFileDoc[fileDoc.name]?: 1110
    }

    /**
     * Linear reverse lookup. It returns null when no file has that code, e.g. before any codes are
     * generated.
     */
    fun getFileDocNameByRequestCode(requestCode: Int): String? {
        requestCodeForFileDoc.forEach { (key, value) ->
            if (value == requestCode) {
                return key
            }
        }
        return null
    }

    /**
     * Replaces any earlier codes, then numbers files consecutively from 1110 in list, document,
     * file order, e.g. lists with 2 and 3 files get 1110–1111 and 1112–1114. A repeated file name
     * keeps only its last code.
     */
    fun generateRequestCodesForFiles() {
        requestCodeForFileDoc = hashMapOf()
        var code = 1110
        documentSettings.forEach { type ->
            type.value.documents.forEach { doc ->
                doc.files.forEach { fileDoc ->
                    requestCodeForFileDoc[fileDoc.name] = code++
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<DocumentSettings> {
        override fun createFromParcel(parcel: Parcel): DocumentSettings {
            return DocumentSettings(parcel)
        }

        override fun newArray(size: Int): Array<DocumentSettings?> {
            return arrayOfNulls(size)
        }
    }
}
