/*
 * Wraps a payment system entry parsed from JSON and exposes it as a BasePaymentsAnswer, turning
 * each nullable field into text. The Parcelable support is written by hand. writeToParcel and
 * CREATOR must handle the same four strings in the same order.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WithdrawPaymentsAnswer(
    @SerializedName("name")
    val name: String? = null,

    @SerializedName("slug")
    val slug: String? = null,

    @SerializedName("logoUrl")
    val logoUrl: String? = null,

    @SerializedName("code")
    val code: String? = null
) : BasePaymentsAnswer(), Parcelable, Serializable {

    /**
     * The bank getters here call toString on a nullable value, so a missing field becomes the text
     * "null".
     */
    override val bankName: String get() = name.toString()

    override val bankSlug: String get() = slug.toString()

    override val bankLogoUrl: String get() = logoUrl.toString()

    override val bankCode: String get() = code.toString()

    /**
     * True only when code equals this exact literal; a null code gives false.
     */
    fun isIndiaCash(): Boolean = code == "incs4"

    override fun describeContents() = 0

    /**
     * Write order name, slug, logoUrl, code must match the read order in createFromParcel, or
     * fields arrive swapped.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(slug)
        writeString(logoUrl)
        writeString(code)
    }

    /**
     * Android finds the creator through the static CREATOR field, so this companion keeps that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<WithdrawPaymentsAnswer> {
        override fun createFromParcel(parcel: Parcel) = WithdrawPaymentsAnswer(
            name = parcel.readString(),
            slug = parcel.readString(),
            logoUrl = parcel.readString(),
            code = parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<WithdrawPaymentsAnswer?>(size)
    }
}
