/*
 * Pairs a currency name with its sign; both are optional and default to null.
 */
package com.lanrevex.copytrade.model

data class Currency(
    val name: String? = null,
    val sign: String? = null
)
