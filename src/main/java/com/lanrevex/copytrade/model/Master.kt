/*
 * Holds one master's listing data and meets MasterInterface by passing its experience and
 * riskScore to the interface's lookup helpers, so its icon, label and risk drawable come from
 * those shared tables.
 */
package com.lanrevex.copytrade.model

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * rank, page and pageIndex are vars inside a data class, so changing them also changes equals and
 * hashCode results.
 */
data class Master(
    override val masterId: Int,
    var rank: Int,
    override val avatarUrl: String,
    override val nickname: String,
    val country: String,
    val flagUrl: String,
    val gain: Float,
    val countCopiers: Int,
    override val commissionFixedPerLot: Int,
    override val commissionRevshare: Int,
    override val commissionType: String,
    val summaryUrl: String,
    val myMaster: Boolean,
    var page: Int = 0,
    var pageIndex: Int = 0,
    val isTrialPeriodEnabled: Boolean = false,

    val experience: Int,
    val profit2w: Float,
    val loss2w: Float,
    val profit: Float,
    val loss: Float,
    val copiersDelta: Int,
    override val riskScore: Int
) : MasterInterface {

    override fun getMasterExpImg() = getMasterExpImg(experience)
    override fun getMasterExpName(c: Context) = getMasterExpName(experience, c)
    /**
     * Overrides the interface default of null; a riskScore outside 1 to 6 still gives null.
     */
    override fun getMasterRiskScoreDraw() = getMasterRiskScoreDraw(riskScore)

}
