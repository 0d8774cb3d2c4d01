/*
 * Pairs short wallet info with short subscription info as an edit-check result.
 */
package com.lanrevex.copytrade.model

data class CheckEditInvestmentAnswer(
    val wallet : ShortWalletInfo,
    val subscription: ShortsubscriptionInfo
)
