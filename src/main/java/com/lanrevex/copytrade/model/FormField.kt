/*
 * Describes one form input: its name, display texts, current value, type string, flags, validation
 * pattern, sort position and error messages. Gson fills it from JSON, and it can travel as a
 * Parcelable or as a Serializable. In Kotlin construction, readOnly and required default to false
 * and order defaults to null. Title, hint and placeholder are var, so they can change after
 * creation.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FormField(
    @SerializedName(value = "name")
    val name: String,

    @SerializedName(value = "title")
    var title: String?,

    @SerializedName(value = "hint")
    var hint: String?,

    @SerializedName(value = "placeholder")
    var placeholder: String?,

    @SerializedName(value = "value")
    val value: String,

    @SerializedName(value = "type")
    val type: String?,

    @SerializedName(value = "readOnly")
    val readOnly: Boolean = false,

    @SerializedName(value = "required")
    val required: Boolean = false,

    @SerializedName(value = "regexp")
    val regexp: String?,

    @SerializedName(value = "order")
    val order: Int? = null,

    @SerializedName(value = "error")
    val error: String?,

    @SerializedName(value = "runtimeValidationError")
    val runtimeValidationError: String?
) : Parcelable, Serializable {

    companion object CREATOR : Parcelable.Creator<FormField> {
        override fun createFromParcel(parcel: Parcel): FormField {
            // Reads the twelve fields in writeToParcel's order; name and value use !!, so a null
            // in either slot throws NullPointerException, while the other strings may be null.
            return FormField(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                when (parcel.readInt()) {
                    // Order carries a presence flag: 0 means null with nothing after it, and any
                    // other value means the next int is the order.
                    0 -> null
                    else -> parcel.readInt()
                },
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<FormField?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(hint)
        parcel.writeString(placeholder)
        parcel.writeString(value)
        parcel.writeString(type)
        // Booleans are stored as ints, 1 for true and 0 for false, and read back as nonzero.
        parcel.writeInt(if (readOnly) 1 else 0)
        parcel.writeInt(if (required) 1 else 0)
        parcel.writeString(regexp)
        when(order) {
            // An order of 5 writes 1 then 5; a null order writes only 0, which matches the reader.
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(order)
            }
        }
        parcel.writeString(error)
        parcel.writeString(runtimeValidationError)
    }

    override fun describeContents(): Int {
        return 0
    }

}
