/*
 * Pairs a history amount, counted in cents as a Long, with its currency.
 */
package com.lanrevex.copytrade.model.internal

data class InternalHistoryAmount(
    val amountInCents: Long,
    val currency: InternalCurrency
)
