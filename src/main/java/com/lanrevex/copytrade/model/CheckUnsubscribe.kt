/*
 * A data holder in which only hasBonus, bonusAmount and isMarketClosed must be passed; the other
 * fields have defaults.
 */
package com.lanrevex.copytrade.model

data class CheckUnsubscribe(
    val hasOpenPositions: Boolean? =null,
    val profit: String? = null,
    val hasBonus: Boolean,
    val bonusAmount: String?,
    val hasTrialPeriod : Boolean = false,
    val isMarketClosed: Boolean
)
