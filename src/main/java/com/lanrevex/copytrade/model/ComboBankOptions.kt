/*
 * Groups instructions keyed by string and read from the JSON key "instructions", a local-bank
 * minimum amount and local-bank payment details; all nullable.
 */
package com.lanrevex.copytrade.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ComboBankOptions(
    @SerializedName("instructions")
    val comboBankInstructions: HashMap<String,ComboBankInstructions>? = null,
    val minAmountForLocalBank: String? = null,
    val localBankPayment: LocalBankPayment? =null
): Serializable
