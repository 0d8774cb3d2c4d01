/*
 * Nullable data holder; the enabled flag defaults to false and the others default to null.
 */
package com.lanrevex.copytrade.model

data class GetAutoApplyBonusAnswer(
    val autoapplyEnabled: Boolean? = false,
    val possibleAutoapplyPercents: List<Int>? = null,
    val autoapplyPercent: Int? = null
)
