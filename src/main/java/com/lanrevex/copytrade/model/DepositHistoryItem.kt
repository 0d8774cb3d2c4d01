/*
 * One deposit history record; every field is mutable and defaults to null or zero.
 */
package com.lanrevex.copytrade.model

data class DepositHistoryItem(
    var amount: String? = null,
    var tradingAccountNumber: Int = 0,
    var createdTimestamp: Int = 0,
    var currency: String? = null,
    var id: Int = 0,
    var status: Int = 0
)
