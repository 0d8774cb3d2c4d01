/*
 * Describes one instruction slide with an optional image, title and description, each of which
 * parcels itself. For each part, writeToParcel writes 0 when it is null, or 1 followed by the
 * part's own data. Creator reads the flags and the parts back in the same order, so the three
 * positions cannot be reordered on one side only.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DepositCheckoutInstructionSlide(
    @SerializedName("image")
    val image: DepositCheckoutInstructionImage?,
    @SerializedName("title")
    val title: DepositCheckoutInstructionText?,
    @SerializedName("description")
    val description: DepositCheckoutInstructionText?,
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Example: an image, a null title and a description present write 1, image string, 0, 1, text,
     * icon.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (image == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            image.writeToParcel(parcel, flags)
        }
        if (title == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            title.writeToParcel(parcel, flags)
        }
        if (description == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            description.writeToParcel(parcel, flags)
        }
    }

    class Creator : Parcelable.Creator<DepositCheckoutInstructionSlide> {
        override fun createFromParcel(parcel: Parcel): DepositCheckoutInstructionSlide {
            // A 0 flag means nothing else was written for this part, so the next int read is
            // already the title flag.
            val image =
                if (parcel.readInt() == 0)
                    null
                else
                    DepositCheckoutInstructionImage.CREATOR.createFromParcel(parcel)

            val title =
                if (parcel.readInt() == 0)
                    null
                else
                    DepositCheckoutInstructionText.CREATOR.createFromParcel(parcel)

            // Description uses the same text CREATOR as the title, so both parts share the
            // two-string layout.
            val description =
                if (parcel.readInt() == 0)
                    null
                else
                    DepositCheckoutInstructionText.CREATOR.createFromParcel(parcel)

            return DepositCheckoutInstructionSlide(
                image = image,
                title = title,
                description = description
            )
        }

        override fun newArray(size: Int): Array<DepositCheckoutInstructionSlide?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DepositCheckoutInstructionSlide> = Creator()
    }

}
