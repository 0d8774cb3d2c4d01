/*
 * Response that wraps short wallet info after an investment is reduced.
 */
package com.lanrevex.copytrade.model

data class ReduceInvestmentAnswer(val wallet: ShortWalletInfo)
