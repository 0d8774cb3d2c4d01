/*
 * Holds an optional deposit amount and currency, plus the credited amount and currency.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

data class DepositResult(
    val amount: Double? = null,
    val currency: String? = null,
    val creditedAmount: Double? = null,
    val creditedCurrency: String? = null
)
