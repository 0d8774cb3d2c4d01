/*
 * Carries one trade record as a value, pairing raw figures with flags for highlighting,
 * take-profit, stop-loss, profit and loss.
 */
package com.lanrevex.copytrade.model

/**
 * Only the take-profit, stop-loss and master nickname fields may be null, and they default to
 * null.
 */
data class DealAnswer(
    val order: Int,
    val volume: Float,
    val type: String,
    val typeHighlight: Boolean,
    val symbol: String,
    val openTime: Long,
    val closeTime: Long,
    val openPrice: Float,
    val closePrice: Float,
    val tp: String? = null,
    val sl: String? = null,
    val isTp: Boolean? = null,
    val isSl: Boolean? = null,
    val pips: Float,
    val profit: Double,
    val isProfit: Boolean,
    val isLoss: Boolean,
    val currency: CurrenciesItem,
    val commissionCurrency: CurrenciesItem,
    val commission: Float,
    val accountNumber: Int,
    val canBeClosed: Boolean,
    val masterNickname: String? = null
)
