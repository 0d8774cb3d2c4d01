/*
 * Groups profit, floating profit, equity, gain and their currency into one immutable value.
 */
package com.lanrevex.copytrade.model

data class MyPerfomance(val profit: Float,
                        val floatProfit: Float,
                        val equity: Float,
                        val currency: CurrenciesItem,
                        val gain: Float)
