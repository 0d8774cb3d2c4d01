/*
 * Wraps an optional list of InfoItem entries, null by default.
 */
package com.lanrevex.copytrade.model

data class TradingAccountInfo(
    val info: List<InfoItem>? = null
)
