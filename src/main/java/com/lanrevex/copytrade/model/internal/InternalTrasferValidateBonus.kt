/*
 * Describes one bonus: a Long amount in cents, a currency, a depositId and a percentage that may
 * be null.
 */
package com.lanrevex.copytrade.model.internal

data class InternalTrasferValidateBonus(
    val amountInCents: Long,
    val currency: String,
    val completePercentage: Int?,
    val depositId: Long
)
