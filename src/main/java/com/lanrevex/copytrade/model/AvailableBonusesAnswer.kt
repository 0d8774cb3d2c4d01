/*
 * Wraps a list of bonus items that defaults to null, not empty.
 */
package com.lanrevex.copytrade.model

data class AvailableBonusesAnswer(
    val availableBonusesList: List<AvailableBonusesListItem>? = null
)
