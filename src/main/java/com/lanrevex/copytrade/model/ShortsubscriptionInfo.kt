/*
 * Immutable snapshot of nullable equity, credit and balance values as floats.
 */
package com.lanrevex.copytrade.model

data class ShortsubscriptionInfo (
    val equity: Float?,
    val credit: Float?,
    val balance: Float?
)
