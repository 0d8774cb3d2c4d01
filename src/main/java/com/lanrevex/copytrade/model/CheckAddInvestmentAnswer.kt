/*
 * Holds the account balance, a recommended amount and short wallet info as a check result.
 */
package com.lanrevex.copytrade.model

data class CheckAddInvestmentAnswer(
    val accountBalance: Float,
    val recommendedAmount: Float,
    val wallet : ShortWalletInfo
)
