/*
 * Describes a trading account from the server and adapts it to BaseAccount by mapping the base
 * members to its own fields. The label string decides the account kind: "Demo", "Contest", or
 * anything else treated as real. That choice drives the title resource, the isContest flag and the
 * analytics type. Contest and master fields are nullable and filled only for those account kinds.
 */
package com.lanrevex.copytrade.model

import com.lanrevex.copytrade.R

class AccountAnswer(
    val isSwapFree: Boolean = false,
    var leverage: Int? = null,
    val currency: String = "USD",
    var balance: Double = 0.0,
    val accountNumber: Int = 0,
    val label: String? = null,
    val canDeposit: Boolean = false,
    val platform: Platform? = null,
    val serverLabel: String = "",

    val isMaster: Boolean = false,
    val masterWebViewLink: String? = null,
    val masterStrategyDescription: String? = null,
    val masterCommission: Int? = null,
    val masterCommissionCurrency: CurrenciesItem? = null,

    val contestRoundLink: String? = null,
    var isLeverageChangeable: Boolean? = null,
    val contestRoundStatus: String? = null,
    val contestRoundPosition: Int? = null,
    val contestRoundStartDate: Long? = null,
    val contestRoundNumber: Int? = null,
    val contestRoundStopDate: Long? = null,
    val contestLink: String? = null,
    val contestNickname: String? = null,
    var contestName: String? = null,
    val contestMemberLink: String? = null
) : BaseAccount() {


    fun getContestTypeName(): String {
        // Any name other than exactly "lanrevex-champion", including null, maps to "cTrader Weekly".
        return if (contestName.toString() == "lanrevex-champion") "Champion" else "cTrader Weekly"
    }

    /**
     * Exact, case-sensitive matches only: "Demo" and "Contest" pick their own titles, and any
     * other label, including null, gives the real-accounts title.
     */
    fun getAccountTitle(): Int {
        return if (label == "Demo") R.string.demo_accounts else if (label == "Contest") R.string.contest_accounts else R.string.real_accounts
    }

    /**
     * Throws NullPointerException when platform is null, so it must only be read for accounts that
     * carry a platform.
     */
    override val accountPlatform get() = platform!!
    override val accountNum get() = accountNumber
    override val accountCurrency get() = currency
    override val accountServer: String get() = serverLabel


    val isContest: Boolean
        get() = label == "Contest"

    /**
     * "Demo" gives "demo" and "Contest" gives "contest"; every other label, including null, gives
     * "real".
     */
    fun getAnalyticsType() = if (label == "Demo" || label == "Contest") label.lowercase() else "real"
}
