/*
 * Holds the inputs of a trade calculation as strings. It gives a debug string, a display currency
 * sign, and a map of all nine values.
 */
package com.lanrevex.copytrade.model

import android.text.TextUtils
import java.util.HashMap

class Calculate {
    /**
     * All nine fields are lateinit, so toString and toHashMap throw
     * UninitializedPropertyAccessException unless every field has been assigned first.
     */
    lateinit var symbol: String
    lateinit var currency: String
    lateinit var period: String
    lateinit var direction: String
    lateinit var volume: String
    lateinit var open_price: String
    lateinit var close_price: String
    lateinit var platform: String
    lateinit var swap_free: String
    override fun toString(): String {
        return "Calculate{" +
                "symbol='" + symbol + '\'' +
                ", currency='" + currency + '\'' +
                ", period='" + period + '\'' +
                ", direction='" + direction + '\'' +
                ", volume='" + volume + '\'' +
                ", open_price='" + open_price + '\'' +
                ", close_price='" + close_price + '\'' +
                ", platform='" + platform + '\'' +
                ", swap_free='" + swap_free + '\'' +
                '}'
    }

    /**
     * Only an exact, case-sensitive "USD" yields "$". Any other currency, such as "usd" or "GBP",
     * yields the euro sign.
     */
    val currencySymbol: String
        get() = if (TextUtils.equals(
                currency,
                "USD"
            )
        ) "$" else "\u20ac"

    /**
     * Builds a new map on each call whose keys equal the field names; the values stay unparsed
     * strings.
     */
    fun toHashMap(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["symbol"] = symbol
        map["currency"] = currency
        map["direction"] = direction
        map["volume"] = volume
        map["period"] = period
        map["open_price"] = open_price
        map["close_price"] = close_price
        map["platform"] = platform
        map["swap_free"] = swap_free
        return map
    }
}
