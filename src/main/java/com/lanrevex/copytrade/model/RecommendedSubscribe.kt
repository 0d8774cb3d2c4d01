/*
 * Pairs a deposit percentage with a mutable text share of the deposit.
 */
package com.lanrevex.copytrade.model

import java.io.Serializable

data class RecommendedSubscribe(
    val depositPercentage: Int,
    var partOfDeposit: String
) : Serializable
