/*
 * Gson-mapped amount and currency pair; either field may be absent, giving null.
 */
package com.lanrevex.copytrade.model

import com.google.gson.annotations.SerializedName

data class Money(
        @SerializedName("amount")
        val amount: Int? = null,
        @SerializedName("currency")
        val currency: String? = null
)
