/*
 * Carries a stop-out warning flag along with equity and bonus amount figures.
 */
package com.lanrevex.copytrade.model

data class CheckCancelBonus(
    val hasStopoutWarning: Boolean,
    val equity: Float,
    val bonusAmount: Float
)
