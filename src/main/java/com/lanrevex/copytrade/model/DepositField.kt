/*
 * Describes one deposit form field with optional nested value maps, a presence condition and
 * settings, and can travel both as Serializable and as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same order: name, label, then values, presenceData and options, each
 * of the last three preceded by an int flag where 0 means null and 1 means present. Maps are
 * written as a size followed by that many key/value pairs, so reading stops after exactly that
 * many entries.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DepositField(
    val name: String = "",
    val label: String = "",
    val values: HashMap<String, HashMap<String, String>?>? = null,
    @SerializedName("needOn") val presenceData: PresenceData? = null,
    @SerializedName("options") val options: FieldSetting? = null
) : Serializable, Parcelable {
    /**
     * Reads fields in the order writeToParcel wrote them; a string that reads back null throws
     * here, so name and label must have been written non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.run {
            if (readInt() == 0) null else {
                val outerSize = readInt()
                HashMap<String, HashMap<String, String>?>(outerSize).apply {
                    for (i in 0 until outerSize) {
                        // Each outer key is followed by its own flag, so a null inner map survives
                        // the round trip; for example {"a": null} is written as 1, 1, "a", 0.
                        put(parcel.readString()!!, parcel.run {
                            if (readInt() == 0) null else {
                                val innerSize = readInt()
                                HashMap<String, String>(innerSize).apply {
                                    for (j in 0 until innerSize) {
                                        put(parcel.readString()!!, parcel.readString()!!)
                                    }
                                }
                            }
                        })
                    }
                }
            }
        },
        parcel.run {
            // PresenceData is rebuilt right after its flag, so it consumes exactly what its own
            // writeToParcel produced.
            if (readInt() == 0) null else parcelableCreator<PresenceData>().createFromParcel(parcel)
        },
        parcel.run {
            if (readInt() == 0) null else FieldSetting.CREATOR.createFromParcel(parcel)
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(label)
        if (values == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(values.size)
            values.forEach { (firstKey, value) ->
                parcel.writeString(firstKey)
                if (value == null) parcel.writeInt(0)
                else {
                    parcel.writeInt(1)
                    parcel.writeInt(value.size)
                    value.forEach { (key, keyValue) ->
                        parcel.writeString(key)
                        parcel.writeString(keyValue)
                    }
                }
            }
        }
        if (presenceData == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            presenceData.writeToParcel(parcel, flags)
        }
        if (options == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            options.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DepositField> {
        override fun createFromParcel(parcel: Parcel): DepositField {
            return DepositField(parcel)
        }

        override fun newArray(size: Int): Array<DepositField?> {
            return arrayOfNulls(size)
        }
    }
}
