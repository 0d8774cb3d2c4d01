/*
 * Carries a mutable list of CancelBonus entries that holders can change in place.
 */
package com.lanrevex.copytrade.model

data class WithdrawValidationResult(
    val bonusesToCancel: MutableList<CancelBonus>
)
