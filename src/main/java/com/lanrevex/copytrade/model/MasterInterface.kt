/*
 * Declares the fields shared by master types and maps numeric experience and risk levels to
 * drawables and string labels. Implementers supply the no-argument methods, as Master does by
 * forwarding its own values to the Int-taking helpers below. The helpers resolve resources through
 * App.context, except that the name lookup uses a passed Context when one is given.
 */
package com.lanrevex.copytrade.model

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R

import java.io.Serializable

interface MasterInterface: Serializable {
    val masterId: Int
    val avatarUrl: String
    val nickname: String
    /**
     * The commission properties are nullable here; Master narrows them to non-null types when it
     * overrides them.
     */
    val commissionFixedPerLot: Int?
    val commissionRevshare: Int?
    val commissionType: String?
    val riskScore: Int

    fun getMasterExpImg(): Drawable?
    fun getMasterExpName(c: Context = App.context): String
    /**
     * Defaults to null, so an implementer that does not override it shows no risk drawable.
     */
    fun getMasterRiskScoreDraw(): Drawable? = null

    /**
     * Only levels 2 through 5 have icons; level 1 or any other value, such as 7, returns null.
     */
    fun getMasterExpImg(exp: Int) = when(exp) {
        2 -> ContextCompat.getDrawable(App.context, R.drawable.ic_master_exp_2)
        3 -> ContextCompat.getDrawable(App.context, R.drawable.ic_master_exp_3)
        4 -> ContextCompat.getDrawable(App.context, R.drawable.ic_master_exp_4)
        5 -> ContextCompat.getDrawable(App.context, R.drawable.ic_master_exp_5)
        else -> null
    }

    /**
     * Unlike the icon lookup, unmatched values fall back to the master_exp_1 string, so exp 0 or 9
     * reads like level 1.
     */
    fun getMasterExpName(exp: Int, c: Context = App.context) = when(exp) {
        2 -> c.getString(R.string.master_exp_2)
        3 -> c.getString(R.string.master_exp_3)
        4 -> c.getString(R.string.master_exp_4)
        5 -> c.getString(R.string.master_exp_5)
        else -> c.getString(R.string.master_exp_1)
    }

    /**
     * Covers risk levels 1 through 6; 0, negatives or 7 return null.
     */
    fun getMasterRiskScoreDraw(risk: Int) = when(risk) {
        1 -> ContextCompat.getDrawable(App.context, R.drawable.background_round_risk_1)
        2 -> ContextCompat.getDrawable(App.context, R.drawable.background_round_risk_2)
        3 -> ContextCompat.getDrawable(App.context, R.drawable.background_round_risk_3)
        4 -> ContextCompat.getDrawable(App.context, R.drawable.background_round_risk_4)
        5 -> ContextCompat.getDrawable(App.context, R.drawable.background_round_risk_5)
        6 -> ContextCompat.getDrawable(App.context, R.drawable.background_round_risk_6)
        else -> null
    }
}
