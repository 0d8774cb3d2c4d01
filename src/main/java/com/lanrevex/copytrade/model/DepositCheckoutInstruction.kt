/*
 * Holds the deposit instruction content read from JSON through the Gson key names, and carries it
 * between Android components as a Parcel. A Parcel has no keys, so writeToParcel and Creator must
 * handle the fields in exactly the same order. Before each nullable part the code writes an int
 * flag, and each slide and the video are handled by their own parcel code.
 */
package com.lanrevex.copytrade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DepositCheckoutInstruction(
    @SerializedName("slides")
    val slides: Array<DepositCheckoutInstructionSlide>? = null,
    @SerializedName("forceInstructionBeforeDeposit")
    val forceInstructionBeforeDeposit: Boolean,
    @SerializedName("video")
    val video: DepositCheckoutInstructionVideo? = null
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout: slides flag, then the count and the slides if present, then the boolean as an int,
     * then the video flag and the video if present. For example, two slides, forced instruction
     * and no video give 1, 2, slide, slide, 1, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (slides == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            val listSize = slides.count()
            // The count has to come before the slides because the reader allocates the array from
            // it before reading any slide.
            parcel.writeInt(listSize)
            slides.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(if (forceInstructionBeforeDeposit) 1 else 0)
        if (video == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            video.writeToParcel(parcel, flags)
        }
    }

    class Creator : Parcelable.Creator<DepositCheckoutInstruction> {
        override fun createFromParcel(parcel: Parcel): DepositCheckoutInstruction {
            val slides: Array<DepositCheckoutInstructionSlide>? =
                if (parcel.readInt() == 0)
                    null
                else {
                    // Reads the count written by writeToParcel, then builds that many slides in
                    // sequence, each one taking its own bytes from the parcel.
                    val listSize = parcel.readInt()
                    Array(listSize) { DepositCheckoutInstructionSlide.CREATOR.createFromParcel(parcel) }
                }

            // Any nonzero int is read as true, which matches the 1 written for true.
            val forceInstructionBeforeDeposit = parcel.readInt() != 0

            val video =
                if (parcel.readInt() == 0)
                    null
                else
                    DepositCheckoutInstructionVideo.CREATOR.createFromParcel(parcel)

            return DepositCheckoutInstruction(
                slides = slides,
                forceInstructionBeforeDeposit = forceInstructionBeforeDeposit,
                video = video
            )
        }

        override fun newArray(size: Int): Array<DepositCheckoutInstruction?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DepositCheckoutInstruction> = Creator()
    }

}
