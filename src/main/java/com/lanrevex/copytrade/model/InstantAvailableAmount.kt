/*
 * Serializable amount and currency name, which Gson fills from the JSON keys "amount" and
 * "currency" rather than from the property names.
 */
package com.lanrevex.copytrade.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class InstantAvailableAmount(
    @SerializedName("amount")
    val amountInCents: Int,
    @SerializedName("currency")
    val currencyName: String
): Serializable
