/*
 * Holds one shop order as an immutable value whose generated equality and hashing compare every
 * listed field.
 */
package com.lanrevex.copytrade.model.shop

data class Order(
    val canConfirmDelivery: Boolean,
    val date: String,
    val goodIdsToRate: List<Any>,
    val goods: List<String>,
    val id: Int,
    val isRated: Boolean,
    val isRatesNeeded: Boolean,
    val status: String,
    val statusDate: Any,
    val trackingCodes: List<TrackingCode>
)
