/*
 * Holds a subscribe-check result: wallet, recommended subscription, optional bonus, master and
 * minimum investment amounts. Two getters supply defaults for the nullable extra-funds settings.
 */
package com.lanrevex.copytrade.model

import java.io.Serializable

class CheckSubscribeAnswer (
    val wallet: ShortWalletInfo,
    val recommendedSubscribe: RecommendedSubscribe,
    val bonus: AvailableBonus?,
    val master: SubscribeMaster,
    val isTrialPeriodUsed: Boolean = false,
    val minInvestmentEqual: Float,
    val minInvestmentProportional: Float,
    val recommendedInvestmentProportional: Float? = null,
    val recommendedInvestmentEqual: Float? = null,
    val extraFundsPercent: Float? = null,
    val extraFundsRange: ArrayList<FundsRange>? = null,
    val analyticsData: Map<String, Any>? = null
) : Serializable{
    fun getextraFundsPercent(): Float {
        // Falls back to 40 when no percent was given.
        return extraFundsPercent ?: 40f
    }
    fun getextraFundsRange(): ArrayList<FundsRange> {
        // With no ranges given, returns a new three-entry list on each call, with thresholds 20,
        // 40 and 100 paired with colour strings.
        return extraFundsRange ?: ArrayList<FundsRange>().apply {
            add(FundsRange(20f, "#F5281E"))
            add(FundsRange(40f, "#FEB60F"))
            add(FundsRange(100f, "#00AA32"))
        }
    }

}
