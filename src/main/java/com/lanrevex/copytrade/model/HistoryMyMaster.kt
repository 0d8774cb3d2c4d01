/*
 * Describes a master from history under the MasterInterface contract, adding account, profit,
 * currency, gain and experience data. Both overridden getters hand the stored masterExperience to
 * overloads that take it as an argument.
 */
package com.lanrevex.copytrade.model

import android.content.Context
import android.graphics.drawable.Drawable

data class HistoryMyMaster(
    override val masterId: Int,
    val accountId: Int,
    override val nickname: String,
    override val avatarUrl: String,
    val webViewUrl: String,
    val profit: Float,
    val currency: CurrenciesItem,
    val gain: Float,
    val masterExperience: Int,
    override val riskScore: Int,
    override val commissionFixedPerLot: Int,
    override val commissionRevshare: Int,
    override val commissionType: String
) : MasterInterface {
    /**
     * Passes the stored experience level on to the overload that takes one argument.
     */
    override fun getMasterExpImg(): Drawable? {
        return getMasterExpImg(masterExperience)
    }

    /**
     * Delegates the same way and also forwards the Context.
     */
    override fun getMasterExpName(c: Context): String {
        return getMasterExpName(masterExperience, c)
    }
}
