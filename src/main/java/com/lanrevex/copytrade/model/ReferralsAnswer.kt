/*
 * Referral summary with client counts, profits and a front URL string.
 */
package com.lanrevex.copytrade.model

data class ReferralsAnswer(
    val activeClientsCount: Int,
    val clientsCount: Int,
    val clientsProfit: Double,
    val totalProfit: Double,
    val frontUrl: String
)
