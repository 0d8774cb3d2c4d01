/*
 * Pairs an integer deposit id with a float amount for cancelling a bonus.
 */
package com.lanrevex.copytrade.model

data class CancelBonus(
    val depositId: Int,
    val amount: Float
)
