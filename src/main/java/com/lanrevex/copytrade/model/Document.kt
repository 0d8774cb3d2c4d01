/*
 * Describes one document entry: display strings, a list of attached FileDoc records, a mime type
 * map and acceptance condition strings, all filled by Gson from the named JSON keys. The Parcel
 * form holds the seven required strings, a counted FileDoc list, the two optional strings, a
 * counted map of string pairs and finally a string list. The CREATOR reads these back by position,
 * so any change to one side must be made on the other as well.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Document(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("icon") val icon: String,
    @SerializedName("label") val label: String,
    @SerializedName("cardImage") val cardImage: String,
    @SerializedName("cardTitle") val cardTitle: String,
    @SerializedName("filesTitle") val filesTitle: String,
    @SerializedName("files") val files: ArrayList<FileDoc>,
    @SerializedName("cardDescription") val cardDescription: String?,
    @SerializedName("cardImageUrl") val cardImageUrl: String?,
    @SerializedName("uploadFileMimeTypeMap") val uploadFileMimeTypeMap: HashMap<String, String>,
    @SerializedName("documentAcceptanceConditions") val documentAcceptanceConditions: ArrayList<String>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Document> = object : Parcelable.Creator<Document> {
            override fun createFromParcel(parcel: Parcel): Document {
                // Arguments are read in constructor order, which matches the write order in
                // writeToParcel. Each !! read throws if a required string comes back null.
                return Document(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    ArrayList<FileDoc>().apply {
                        // The count comes before the FileDoc records, and FileDoc.CREATOR parses
                        // each record straight from the shared parcel position.
                        val files: Int = parcel.readInt()
                        for (i in 0 until files) {
                            add(FileDoc.CREATOR.createFromParcel(parcel))
                        }
                    },
                    parcel.readString(),
                    parcel.readString(),
                    HashMap<String, String>().apply {
                        val size: Int = parcel.readInt()

                        for (i in 0 until size) {
                            // Both key and value are read on every pass so the reads stay aligned
                            // with the written pairs. A pair where either side is null is left out
                            // of the map.
                            val key = parcel.readString()
                            val value = parcel.readString()
                            if (key != null && value != null) {
                                this[key] = value
                            }
                        }
                    }, ArrayList<String>().apply { parcel.createStringArrayList()?.let { addAll(it) } })
            }

            override fun newArray(size: Int): Array<Document?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(icon)
        parcel.writeString(label)
        parcel.writeString(cardImage)
        parcel.writeString(cardTitle)
        parcel.writeString(filesTitle)
        files.let { item ->
            parcel.writeInt(item.size)
            for (i in 0 until item.size) {
                item[i]?.let { fileDoc ->
                    fileDoc.writeToParcel(parcel, flags)
                }
            }
        }
        parcel.writeString(cardDescription)
        parcel.writeString(cardImageUrl)
        uploadFileMimeTypeMap.let { item ->
            parcel.writeInt(item.size)

            // After the entry count, each entry is written as key then value, which matches the
            // reader's alternating reads.
            uploadFileMimeTypeMap.entries.forEach { (s, d) ->
                parcel.writeString(s)
                parcel.writeString(d)
            }
        }
        // The reader gets this back with createStringArrayList and uses an empty list if that call
        // returns null.
        parcel.writeStringList(documentAcceptanceConditions)
    }
}
