/*
 * Holds a screenshot string, a list of instructions and a header. A hand-written Parceler writes
 * and reads all three, so the header survives parceling even though it sits outside the
 * constructor.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import java.io.Serializable

@Parcelize
data class ComboBankInstructions(
    @SerializedName("mobileScreenshot")
    val mobileScreenshot: String? = null,
    @SerializedName("instructions")
    val instructions: List<DepositInstruction>
) : Parcelable,Serializable {
    /**
     * Only Gson or create sets this, so the data class's equals, hashCode and copy ignore it.
     */
    @SerializedName("header")
    private var rawHeader: String? = null
    // Header text with HTML line breaks stripped
    val header : String?
        get() {
            // The optional space before the tag is removed too, so "a <br/>b" becomes "ab".
            return rawHeader?.replace("""\s?<br(\s?/)?>""".toRegex(),"")
        }

    companion object : Parceler<ComboBankInstructions> {
        override fun ComboBankInstructions.write(parcel: Parcel, flags: Int) {
            parcel.writeString(mobileScreenshot)
            parcel.writeList(instructions)
            // The header is written last, so create must read it after the list.
            parcel.writeString(rawHeader)
        }

        override fun create(parcel: Parcel): ComboBankInstructions {
            val mobileScreenshot = parcel.readString()
            val instructions = ArrayList<DepositInstruction>()
            parcel.readList(instructions, DepositInstruction::class.java.classLoader)
            return ComboBankInstructions(mobileScreenshot, instructions).apply {
                rawHeader = parcel.readString()
            }
        }
    }
}
