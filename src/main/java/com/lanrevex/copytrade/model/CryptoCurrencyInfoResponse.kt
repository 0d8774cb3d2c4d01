/*
 * Response fields mapped by name through Gson annotations, with the JSON key segwit_address mapped
 * to segWitAddress. Only segWitAddress is nullable; the other strings default to empty in the
 * constructor.
 */
package com.lanrevex.copytrade.model

import com.google.gson.annotations.SerializedName

data class CryptoCurrencyInfoResponse(
        @SerializedName("address")
        val address: String = "",

        @SerializedName("segwit_address")
        val segWitAddress: String? = null,

        @SerializedName("minimumAmountFormatted")
        val minimumAmountFormatted: String = "",

        @SerializedName("exchangeRateFormatted")
        val exchangeRateFormatted: String = "",

        @SerializedName("paymentLink")
        val paymentLink: String = ""
)
