/*
 * Describes a followed master with its earnings, copy settings and commission terms, fulfilling
 * MasterInterface. Experience image and name lookups pass masterExperience to overloads taking a
 * level.
 */
package com.lanrevex.copytrade.model

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Fields declared var (deposit percentage, volume ratio, state, notification flag) can change on
 * an existing instance; the others stay fixed.
 */
data class MyMaster(override val masterId: Int,
                    val accountId: Int,
                    override val nickname: String,
                    override val avatarUrl: String,
                    val countryFlagUrl: String,
                    val webViewUrl: String,
                    val profit: Float,
                    val floatProfit: Float,
                    val currency: CurrenciesItem,
                    var depositPercentage: Int,
                    val gain: Float,
                    val equity: Float,
                    val bonus: Int?,
                    val hasBonus: Boolean = false,
                    val bonusAmount: Float?,
                    val hasTrialPeriod: Boolean = false,
                    var volumeRatio: Int?,
                    val masterExperience: Int,
                    var state: String,
                    var isTradeNotificationsEnabled: Boolean = false,
                    override val riskScore: Int,
                    override val commissionFixedPerLot: Int?,
                    override val commissionRevshare: Int?,
                    override val commissionType: String?) : MasterInterface {

    /**
     * Delegates to the level-taking overload with this master's masterExperience.
     */
    override fun getMasterExpImg(): Drawable? {
        return getMasterExpImg(masterExperience)
    }

    /**
     * Uses the given Context with masterExperience to pick the name.
     */
    override fun getMasterExpName(c: Context): String {
        return getMasterExpName(masterExperience, c)
    }
}
