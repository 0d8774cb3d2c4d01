/*
 * Holds info rows, field rows and an instruction. Each is nullable and defaults to null, Gson
 * reads them from JSON keys of the same names, and Parcelize generates the parcel code.
 */
package com.lanrevex.copytrade.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable

@Parcelize
data class CheckoutAnswer(
    @SerializedName("infoRows")
    val infoRows: Array<DepositCheckoutRow>? = null,
    @SerializedName("fieldRows")
    val fieldRows: Array<DepositCheckoutRow>? = null,
    @SerializedName("instruction")
    val instruction: DepositCheckoutInstruction? = null
) : Parcelable,Serializable
