/*
 * Names the two trade directions, each holding its own name as text.
 */
package com.lanrevex.copytrade.model

enum class DealType(val type: String) {
    BUY(type = "BUY"),
    SELL(type = "SELL")
}
