// A local stand-in for the app's server (not the real one): masters, subscriptions and deals.
// Subscribing, adding, reducing and stopping move money between the wallet and the subscription.
package stubs.api

private const val MASTERS_PAGE = 10
private const val DEALS_PAGE = 20

private val usd = mapOf("name" to "USD", "sign" to "$", "rate" to 1.0, "roundFactor" to 100)

fun shortWallet(u: User) = mapOf("currency" to u.wallet.currency, "balance" to money(u.wallet.balance))

/** A completed copy-trading movement in the wallet history. */
fun ApiServer.copyTradeRecord(u: User, type: String, amount: Double, master: MasterInfo) {
    u.requests.add(PaymentRequest(
        id = state.newId(), type = type, status = "complete", paysystemName = "Copy trading: ${master.nickname}",
        amount = round2(amount), currency = u.wallet.currency, created = now(), processed = now()))
}

private fun gain(s: Subscription) = if (s.cash > 0) round2((s.closedProfit + s.floatProfit) / s.cash * 100) else 0.0

private fun required(m: MasterInfo, volumeRatio: Int) = round2(m.minInvestment * volumeRatio / 100)

private fun ApiServer.masterOf(s: Subscription) = state.master(s.masterId)!!

private fun ApiServer.masterJson(m: MasterInfo, u: User?, period: String, rank: Int) = mapOf(
    "masterId" to m.masterId,
    "rank" to rank,
    "avatarUrl" to m.avatarUrl,
    "nickname" to m.nickname,
    "country" to m.country,
    "flagUrl" to m.flagUrl,
    "gain" to (m.gains[period] ?: m.gains["ALL"] ?: 0.0),
    "countCopiers" to m.countCopiers,
    "commissionFixedPerLot" to m.commissionFixedPerLot,
    "commissionRevshare" to m.commissionRevshare,
    "commissionType" to m.commissionType,
    "summaryUrl" to "{base}/masters/${m.masterId}",
    "myMaster" to (u?.activeSubscription(m.masterId) != null),
    "isTrialPeriodEnabled" to m.isTrialPeriodEnabled,
    "experience" to m.experience,
    "profit2w" to m.profit2w,
    "loss2w" to m.loss2w,
    "profit" to m.profit,
    "loss" to m.loss,
    "copiersDelta" to m.copiersDelta,
    "riskScore" to m.riskScore
)

private fun ApiServer.filteredMasters(r: Req) = state.masters.filter { m ->
    (r.bool("activeOnly") != true || m.active) &&
        (r.bool("trialOnly") != true || m.isTrialPeriodEnabled) &&
        (r.bool("withRisky") == true || m.riskScore <= 5) &&
        m.experience >= (r.int("minExperience") ?: 0) &&
        (r.dbl("investAmount")?.let { m.minInvestment <= it } ?: true)
}

private fun sorted(masters: List<MasterInfo>, sort: String?, period: String) = when (sort) {
    "gain" -> masters.sortedByDescending { it.gains[period] ?: 0.0 }
    "countCopiers" -> masters.sortedByDescending { it.countCopiers }
    else -> masters.sortedWith(compareBy<MasterInfo> { it.riskScore }.thenByDescending { it.gains[period] ?: 0.0 })
}

private fun dealJson(d: Deal, accountNumber: Int, canClose: Boolean, nickname: String?) = mapOf(
    "order" to d.order,
    "volume" to d.volume,
    "type" to d.type,
    "typeHighlight" to (d.type == "BUY"),
    "symbol" to d.symbol,
    "openTime" to d.openTime,
    "closeTime" to d.closeTime,
    "openPrice" to d.openPrice,
    "closePrice" to d.closePrice,
    "tp" to d.tp,
    "sl" to d.sl,
    "isTp" to (d.tp != null),
    "isSl" to (d.sl != null),
    "pips" to d.pips,
    "profit" to round2(d.profit),
    "isProfit" to (d.profit >= 0),
    "isLoss" to (d.profit < 0),
    "currency" to usd,
    "commissionCurrency" to usd,
    "commission" to d.commission,
    "accountNumber" to accountNumber,
    "canBeClosed" to (canClose && d.isOpen),
    "masterNickname" to nickname
)

/** Deals filtered by type ("open", "closed", otherwise all), newest first, one page. */
private fun page(deals: List<Map<String, Any?>>, r: Req): List<Map<String, Any?>> {
    val filtered = when (r.str("type")) {
        "open" -> deals.filter { it["closePrice"] == 0.0 }
        "closed", "close" -> deals.filter { it["closePrice"] != 0.0 }
        else -> deals
    }.sortedByDescending { it["openTime"] as Long }
    return filtered.drop(((r.int("page") ?: 1).coerceAtLeast(1) - 1) * DEALS_PAGE).take(DEALS_PAGE)
}

private fun ApiServer.myMasterJson(s: Subscription): Map<String, Any?> {
    val m = masterOf(s)
    return mapOf(
        "masterId" to m.masterId,
        "accountId" to s.accountId,
        "nickname" to m.nickname,
        "avatarUrl" to m.avatarUrl,
        "countryFlagUrl" to m.flagUrl,
        "webViewUrl" to "{base}/masters/${m.masterId}?subscription=${s.accountId}",
        "profit" to round2(s.closedProfit),
        "floatProfit" to round2(s.floatProfit),
        "currency" to usd,
        "depositPercentage" to s.depositPercentage,
        "gain" to gain(s),
        "equity" to round2(s.equity),
        "bonus" to if (s.bonus > 0) s.bonus.toInt() else null,
        "hasBonus" to (s.bonus > 0),
        "bonusAmount" to if (s.bonus > 0) s.bonus else null,
        "hasTrialPeriod" to s.trial,
        "volumeRatio" to s.volumeRatio,
        "masterExperience" to m.experience,
        "state" to s.state,
        "isTradeNotificationsEnabled" to s.tradeNotifications,
        "riskScore" to m.riskScore,
        "commissionFixedPerLot" to m.commissionFixedPerLot,
        "commissionRevshare" to m.commissionRevshare,
        "commissionType" to m.commissionType
    )
}

private fun ApiServer.subscription(r: Req): Subscription =
    r.me.activeSubscription(r.needInt("masterAccountNumber")) ?: fieldError("_", "You do not copy this master")

private fun ApiServer.closeOpenDeals(s: Subscription) = s.deals.filter { it.isOpen }.forEach {
    it.closePrice = it.marketPrice
    it.closeTime = now()
}

private fun availableToReduce(s: Subscription, m: MasterInfo) =
    round2(maxOf(0.0, minOf(s.balance, s.equity - s.bonus) - required(m, s.volumeRatio)))

fun ApiServer.copyTradeRoutes() {
    post("mobile/copy-trade/get-masters-list-by-period", Auth.OPTIONAL) { r ->
        val period = r.str("period") ?: "ALL"
        val nickname = r.str("nickname")
        sorted(filteredMasters(r), r.str("sort"), period)
            .mapIndexed { i, m -> masterJson(m, r.user, period, i + 1) }
            .filter { nickname.isNullOrBlank() || (it["nickname"] as String).contains(nickname, ignoreCase = true) }
            .drop(((r.int("page") ?: 1).coerceAtLeast(1) - 1) * MASTERS_PAGE).take(MASTERS_PAGE)
    }

    post("mobile/copy-trade/get-masters-counter", Auth.OPTIONAL) { r -> mapOf("count" to filteredMasters(r).size) }

    post("mobile/copy-trade/get-master", Auth.OPTIONAL) { r ->
        val m = state.master(r.needInt("masterId")) ?: fieldError("_", "Unknown master")
        masterJson(m, r.user, "ALL", sorted(state.masters, null, "ALL").indexOf(m) + 1)
    }

    // The copy bonus that check-subscribe offers this user, if any; a visitor is offered a new account's.
    get("mobile/copy-trade/get-offers-list", Auth.OPTIONAL) { r ->
        listOfNotNull((r.user?.copyBonus ?: state.newAccountCopyBonus).takeIf { it > 0 }?.let {
            mapOf("title" to "Copy with a bonus", "description" to "Get a $$it credit bonus on your next subscription.")
        })
    }

    post("mobile/copy-trade/get-feedback-options") { state.feedbackOptions }

    get("mobile/copy-trade/get-subscriptions-list") { r -> r.me.subscriptions.filter { !it.stopped }.map { myMasterJson(it) } }

    get("mobile/copy-trade/get-history-list") { r ->
        r.me.subscriptions.filter { it.stopped }.map { s ->
            val m = masterOf(s)
            mapOf(
                "masterId" to m.masterId, "accountId" to s.accountId, "nickname" to m.nickname, "avatarUrl" to m.avatarUrl,
                "webViewUrl" to "{base}/masters/${m.masterId}?subscription=${s.accountId}", "profit" to round2(s.closedProfit),
                "currency" to usd, "gain" to gain(s), "masterExperience" to m.experience, "riskScore" to m.riskScore,
                "commissionFixedPerLot" to m.commissionFixedPerLot, "commissionRevshare" to m.commissionRevshare,
                "commissionType" to m.commissionType
            )
        }
    }

    get("mobile/copy-trade/get-copier-summary") { r ->
        val subs = r.me.subscriptions.filter { !it.stopped }
        val profit = subs.sumOf { it.closedProfit }
        val floatProfit = subs.sumOf { it.floatProfit }
        val invested = subs.sumOf { it.cash }
        mapOf(
            "profit" to round2(profit), "floatProfit" to round2(floatProfit), "equity" to round2(subs.sumOf { it.equity }),
            "currency" to usd, "gain" to if (invested > 0) round2((profit + floatProfit) / invested * 100) else 0.0
        )
    }

    post("mobile/copy-trade/get-trading-history-list") { r ->
        val number = r.needInt("accountNumber")
        val sub = r.me.subscriptions.firstOrNull { it.accountId == number }
        val master = state.master(number)
        when {
            sub != null -> page(sub.deals.map { dealJson(it, sub.accountId, !sub.stopped, masterOf(sub).nickname) }, r)
            master != null -> page(master.deals.map { dealJson(it, master.masterId, false, master.nickname) }, r)
            else -> fieldError("accountNumber", "Unknown account")
        }
    }

    post("mobile/copy-trade/get-copier-trading-history-list") { r ->
        page(r.me.subscriptions.flatMap { s -> s.deals.map { dealJson(it, s.accountId, !s.stopped, masterOf(s).nickname) } }, r)
    }

    post("mobile/copy-trade/close-deal") { r ->
        val s = r.me.subscriptions.firstOrNull { it.accountId == r.int("copierAccountNumber") && !it.stopped }
            ?: fieldError("_", "Unknown copier account")
        val deal = s.deals.firstOrNull { it.order == r.int("dealId") } ?: fieldError("_", "Unknown deal")
        if (!deal.isOpen) fieldError("_", "This deal is already closed")
        if (state.marketClosed) fieldError("_", "The market is closed now")
        deal.closePrice = deal.marketPrice
        deal.closeTime = now()
        ok
    }

    post("mobile/copy-trade/check-subscribe") { r ->
        val m = state.master(r.needInt("masterAccountNumber")) ?: fieldError("_", "Unknown master")
        mapOf(
            "wallet" to shortWallet(r.me),
            "recommendedSubscribe" to mapOf("depositPercentage" to 100, "partOfDeposit" to money(minOf(r.me.wallet.balance, m.minInvestment * 2))),
            "master" to mapOf("isTrialPeriodEnabled" to m.isTrialPeriodEnabled),
            "isTrialPeriodUsed" to r.me.subscriptions.any { it.masterId == m.masterId && it.trial },
            "bonus" to if (r.me.copyBonus > 0) mapOf("size" to r.me.copyBonus) else null,
            "minInvestmentEqual" to m.minInvestment,
            "minInvestmentProportional" to m.minInvestment,
            "recommendedInvestmentEqual" to m.minInvestment * 2,
            "recommendedInvestmentProportional" to m.minInvestment * 2,
            "extraFundsPercent" to 40,
            "analyticsData" to mapOf("master_min_investment" to m.minInvestment)
        )
    }

    post("mobile/copy-trade/subscribe") { r ->
        val u = r.me
        val m = state.master(r.needInt("masterAccountNumber")) ?: fieldError("_", "Unknown master")
        if (!m.active) fieldError("_", "${m.nickname} takes no new copiers now")
        if (u.activeSubscription(m.masterId) != null) fieldError("_", "You already copy ${m.nickname}")
        val ratio = r.int("volumeRatio") ?: 100
        if (ratio <= 0) fieldError("volumeRatio", "Choose how many times to copy")
        val amount = r.dbl("partOfDeposit") ?: fieldError("partOfDeposit", "Enter the amount to invest")
        if (amount < required(m, ratio)) fieldError("partOfDeposit", "Invest at least ${money(required(m, ratio))} ${u.wallet.currency}")
        if (amount > u.wallet.balance) fieldError("partOfDeposit", "Your wallet holds only ${money(u.wallet.balance)} ${u.wallet.currency}")
        val bonus = r.int("bonusSize") ?: 0
        if (bonus > u.copyBonus) fieldError("bonusSize", "No such bonus is offered")
        u.copyBonus -= bonus
        u.wallet.balance = round2(u.wallet.balance - amount)
        u.subscriptions.add(Subscription(
            masterId = m.masterId, accountId = state.newId(), cash = amount, bonus = bonus.toDouble(), volumeRatio = ratio,
            depositPercentage = r.int("depositPercentage") ?: 100,
            tradeNotifications = r.bool("isTradeNotificationsEnabled") ?: true,
            trial = m.isTrialPeriodEnabled && u.subscriptions.none { it.masterId == m.masterId && it.trial }))
        m.countCopiers++
        m.copiersDelta++
        copyTradeRecord(u, "copy_trade_subscribe", amount, m)
        ok
    }

    post("mobile/copy-trade/check-unsubscribe") { r ->
        val s = subscription(r)
        mapOf(
            "hasOpenPositions" to s.deals.any { it.isOpen },
            "profit" to money(s.closedProfit + s.floatProfit),
            "hasBonus" to (s.bonus > 0),
            "bonusAmount" to if (s.bonus > 0) money(s.bonus) else null,
            "hasTrialPeriod" to s.trial,
            "isMarketClosed" to state.marketClosed
        )
    }

    post("mobile/copy-trade/unsubscribe") { r ->
        val s = subscription(r)
        if (state.marketClosed) fieldError("_", "The market is closed now: stop copying when it opens")
        closeOpenDeals(s)
        // The bonus credit stays behind; the copier gets the balance.
        val amount = round2(maxOf(0.0, s.balance))
        r.me.wallet.balance = round2(r.me.wallet.balance + amount)
        s.stopped = true
        val m = masterOf(s)
        m.countCopiers--
        m.copiersDelta--
        copyTradeRecord(r.me, "copy_trade_unsubscribe", amount, m)
        mapOf("amount" to r.me.wallet.sign + money(amount), "profit" to money(s.closedProfit))
    }

    post("mobile/copy-trade/check-add-investment") { r ->
        val s = subscription(r)
        mapOf(
            "accountBalance" to round2(s.equity),
            "recommendedAmount" to minOf(r.me.wallet.balance, required(masterOf(s), s.volumeRatio)),
            "wallet" to shortWallet(r.me)
        )
    }

    post("mobile/copy-trade/add-investment") { r ->
        val s = subscription(r)
        val amount = r.dbl("amount") ?: 0.0
        if (amount <= 0) fieldError("amount", "Enter an amount")
        if (amount > r.me.wallet.balance) fieldError("amount", "Your wallet holds only ${money(r.me.wallet.balance)} ${r.me.wallet.currency}")
        r.me.wallet.balance = round2(r.me.wallet.balance - amount)
        s.cash = round2(s.cash + amount)
        copyTradeRecord(r.me, "copy_trade_additional_investment", amount, masterOf(s))
        mapOf("wallet" to shortWallet(r.me))
    }

    post("mobile/copy-trade/check-reduce-investment") { r ->
        val s = subscription(r)
        mapOf(
            "equity" to round2(s.equity), "balance" to round2(s.balance), "bonusAmount" to s.bonus,
            "commission" to s.commission, "availableToReduce" to availableToReduce(s, masterOf(s))
        )
    }

    post("mobile/copy-trade/reduce-investment") { r ->
        val s = subscription(r)
        val amount = r.dbl("amount") ?: 0.0
        val available = availableToReduce(s, masterOf(s))
        if (amount <= 0) fieldError("amount", "Enter an amount")
        if (amount > available) fieldError("amount", "You can take out at most ${money(available)} USD")
        s.cash = round2(s.cash - amount)
        r.me.wallet.balance = round2(r.me.wallet.balance + amount)
        copyTradeRecord(r.me, "copy_trade_reduce_investment", amount, masterOf(s))
        mapOf("wallet" to shortWallet(r.me))
    }

    post("mobile/copy-trade/check-change-subscription") { r ->
        val s = subscription(r)
        mapOf(
            "wallet" to shortWallet(r.me),
            "subscription" to mapOf("equity" to round2(s.equity), "credit" to s.bonus, "balance" to round2(s.balance))
        )
    }

    post("mobile/copy-trade/change-subscription") { r ->
        val s = subscription(r)
        val ratio = r.int("volumeRatio") ?: 0
        if (ratio <= 0) fieldError("volumeRatio", "Choose how many times to copy")
        val needed = required(masterOf(s), ratio)
        if (needed > s.equity) fieldError("volumeRatio", "Copying x${ratio / 100} needs at least ${money(needed)} USD in this subscription")
        s.volumeRatio = ratio
        ok
    }

    post("mobile/copy-trade/check-cancel-bonus") { r ->
        val s = subscription(r)
        mapOf("hasStopoutWarning" to (s.equity - s.bonus <= 0), "equity" to round2(s.equity), "bonusAmount" to s.bonus)
    }

    post("mobile/copy-trade/cancel-bonus") { r ->
        val s = subscription(r)
        if (s.bonus <= 0) fieldError("_", "This subscription has no bonus")
        s.bonus = 0.0
        ok
    }

    post("mobile/copy-trade/check-resume") { r ->
        val s = subscription(r)
        mapOf("personalFunds" to round2(s.equity), "keepBalance" to s.keepBalance)
    }

    post("mobile/copy-trade/resume") { r ->
        val s = subscription(r)
        if (s.state != "pause_balance_keeper") fieldError("_", "Copying is not paused")
        s.state = "active"
        ok
    }

    post("mobile/copy-trade/modify") { r ->
        val s = subscription(r)
        s.tradeNotifications = r.bool("isTradeNotificationsEnabled") ?: fieldError("isTradeNotificationsEnabled", "Missing value")
        ok
    }
}
