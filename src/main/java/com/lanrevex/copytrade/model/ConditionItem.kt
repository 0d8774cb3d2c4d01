/*
 * Mutable holder for one instrument's trading conditions: quotes, contract and pip settings,
 * spreads, fees and swaps. Nullable fields start as null, while fees, rollover and sizes default
 * to zero.
 */
package com.lanrevex.copytrade.model

class ConditionItem {
    var ask: Double? = null
    var bid: Double? = null
    var contractMark: String? = null
    var contractSize = 0
    var description: String? = null
    var digits: Long? = null
    var symbol: String? = null
    var pipPosition: Long? = null
    var pipPrice = 0f
    var mClass: String? = null
    var spreadCurrent: Double? = null
    var spreadMinimal: Double? = null
    var weeklyRollover = 0.0
    var threeDaysFee = 0.0
    var tradeCommission = 0.0
    var swapLong: Double? = null
    var swapShort: Double? = null

    var spreadTypical: Double? = null
}
