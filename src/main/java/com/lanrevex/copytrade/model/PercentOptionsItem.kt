/*
 * Holds one percent option, with bonus amount and lots kept as strings; every field defaults to
 * null.
 */
package com.lanrevex.copytrade.model

data class PercentOptionsItem(

	val bonusAmount: String? = null,

	val lotsToComplete: String? = null,

	val percent: Int? = null
)
