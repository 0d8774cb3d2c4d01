/*
 * Describes a currency; USD and EUR map to signs, others show a dollar.
 */
package com.lanrevex.copytrade.model.internal

class InternalCurrency(
    val publicName: String,
    val realName: String,
    val isFixed: Boolean
) {
    fun toSymbolAmount() = when (publicName) {
        "USD" -> "$"
        "EUR" -> "€"
        else -> "$"
    }

}
