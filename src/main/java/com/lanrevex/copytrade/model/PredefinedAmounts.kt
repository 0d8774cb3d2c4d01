/*
 * Holds an optional list of integer amounts in the iDR field, null by default.
 */
package com.lanrevex.copytrade.model

data class PredefinedAmounts(
    val iDR: List<Int>? = null
)
