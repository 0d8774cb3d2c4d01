/*
 * Wraps a single ShortWalletInfo as the answer's only field.
 */
package com.lanrevex.copytrade.model

data class AddInvestmentAnswer(
    val wallet: ShortWalletInfo
)
