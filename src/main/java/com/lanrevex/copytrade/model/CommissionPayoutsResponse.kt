/*
 * Payout items plus a total; either is null when absent.
 */
package com.lanrevex.copytrade.model

data class CommissionPayoutsResponse(
	val payouts: ArrayList<PayoutsItem>? = null,
	val total: Total? = null
)
