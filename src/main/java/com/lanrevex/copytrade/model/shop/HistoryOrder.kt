/*
 * Wraps a list of Order entries; no field here is nullable.
 */
package com.lanrevex.copytrade.model.shop

data class HistoryOrder(
    val orders: List<Order>
)
