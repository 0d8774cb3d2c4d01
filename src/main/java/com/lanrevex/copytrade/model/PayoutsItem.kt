/*
 * Holds a payout entry's commission, currency and from/to values, each nullable and defaulting to
 * null.
 */
package com.lanrevex.copytrade.model

data class PayoutsItem(

	val from: Long? = null,

	val commission: Double? = null,

	val currency: Currency? = null,

	val to: Long? = null
)
