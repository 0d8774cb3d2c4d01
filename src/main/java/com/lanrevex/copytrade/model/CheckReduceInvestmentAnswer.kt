/*
 * Carries equity, balance, bonus, commission and available-to-reduce amounts as plain floats.
 */
package com.lanrevex.copytrade.model

data class CheckReduceInvestmentAnswer(
     val equity: Float,
     val balance: Float,
     val bonusAmount: Float,
     val commission: Float,
     val availableToReduce: Float
)
