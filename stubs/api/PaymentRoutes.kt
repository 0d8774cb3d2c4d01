// A local stand-in for the app's server (not the real one): the wallet, deposits (with a small
// payment gateway page for the instant kinds), withdrawals, the payment history and the internal
// transfer from a trading account to the wallet.
package stubs.api

import com.google.gson.JsonObject
import java.util.UUID

private val REQUEST_STATUS_CODES = mapOf("pending" to 0, "complete" to 1, "rejected" to 2, "canceled" to 3)
private val TRANSFER_FILTERS = linkedMapOf("any" to "All", "1" to "Pending", "2" to "Completed", "3" to "Rejected", "4" to "Canceled")
private val TRANSFER_STATUSES = mapOf("1" to "pending", "2" to "complete", "3" to "rejected", "4" to "canceled")

private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

/** Where money comes from or goes to: the wallet (account number 0) or a trading account. */
private class Funds(val accountNumber: Int, val currency: String, val balance: Double, val add: (Double) -> Unit)

private fun funds(u: User, accountNumber: Int?): Funds {
    if (accountNumber == null || accountNumber == 0)
        return Funds(0, u.wallet.currency, u.wallet.balance) { u.wallet.balance = round2(u.wallet.balance + it) }
    val account = u.accounts.firstOrNull { it.accountNumber == accountNumber } ?: fieldError("accountNumber", "Unknown account")
    return Funds(account.accountNumber, account.currency, account.balance) { account.balance = round2(account.balance + it) }
}

private fun ApiServer.requestJson(u: User, p: PaymentRequest) = mapOf(
    "type" to p.type,
    "requestId" to p.id,
    "accountNumber" to p.accountNumber,
    "status" to p.status,
    "slug" to p.slug,
    "paysystemCode" to p.paysystemCode,
    "paysystemName" to p.paysystemName,
    "paysystemLogo" to p.logo,
    "amount" to p.amount,
    "currency" to p.currency,
    "createdDate" to p.created,
    "requestView" to mapOf(
        "responseDate" to p.processed,
        "paymentDate" to p.created,
        "paymentMethod" to mapOf("paysystemCode" to p.paysystemCode, "paysystemName" to p.paysystemName),
        "userFullName" to "${u.firstName} ${u.lastName}",
        "canCancel" to (p.status == "pending" && (p.type == "deposit" || p.type == "withdraw")),
        "toBank" to p.toBank,
        "fromBank" to p.fromBank,
        "bankTransferType" to p.transferType?.toString(),
        "bankAccountNumber" to p.bankAccountNumber,
        "creditedAmount" to p.creditedAmount?.let { money(it) },
        "creditedAmountCurrency" to p.creditedCurrency,
        "response" to if (p.status == "rejected") "Declined by the payment system" else null,
        "createdDate" to p.created
    )
)

/** [rate]: wallet currency per unit of [currency] (the app multiplies by it). */
private class DepositCheck(val ps: JsonObject, val amount: Double, val currency: String, val rate: Double, val gateway: Boolean)

/** Checks a deposit form (amount within limits, currency, transfer type) and tells how it is paid. */
private fun ApiServer.checkDeposit(r: Req): DepositCheck {
    val ps = state.paymentSystem(r.need("paysystemCode")) ?: fieldError("paysystemCode", "Unknown payment system")
    val currencies = ps.getAsJsonArray("currencies").map { it.asJsonObject }
    val currency = r.str("currency")?.takeIf { it.isNotBlank() } ?: currencies.first().text("name")!!
    val item = currencies.firstOrNull { it.text("name") == currency } ?: fieldError("currency", "$currency is not accepted here")
    val amount = r.dbl("amount") ?: 0.0
    val min = item.text("minAmount")?.toDoubleOrNull() ?: 0.0
    if (amount <= 0) fieldError("amount", "Enter an amount")
    if (amount < min) fieldError("amount", "The minimum is ${money(min)} $currency")
    val type = ps.text("type")
    val transferType = r.int("transferType")
    // Above its threshold a combined method is paid through its local-bank part, which has its own code.
    val gateway = when {
        ps.text("code") == "incs4" -> false
        type == "instant" || type == "instant_with_instruction" || type == "combined_payment" || ps.get("isInstant")?.asBoolean == true -> true
        else -> transferType == 401 || transferType == 501
    }
    if (!gateway) {
        val types = ps.getAsJsonArray("transferTypes")
        if (types != null && types.size() > 0 && types.none { it.asJsonObject.get("value")?.asInt == transferType })
            fieldError("transferType", "Choose a transfer type")
        if (type == "instructions_request") r.need("mobileNumber")
    }
    // A net-banking transfer needs the fields of the bank's form.
    if (transferType == 501) state.bankDetails.getAsJsonObject(ps.text("code"))?.getAsJsonArray("items")?.map { it.asJsonObject }
        ?.firstOrNull { it.getAsJsonObject("transferType").get("value").asInt == 501 }?.getAsJsonObject("formFields")
        ?.getAsJsonArray("fields")?.forEach { r.need(it.asJsonObject.text("name")!!) }
    return DepositCheck(ps, amount, currency, item.get("rate")?.asDouble ?: 1.0, gateway)
}

/** Finds the deposit a gateway page is about, by its id and the key only the app was given. */
private fun ApiServer.gatewayRequest(r: Req): Pair<User, PaymentRequest> {
    val key = r.str("key") ?: throw ApiError(404, mapOf("message" to "Not found"))
    for (u in state.users) u.requests.firstOrNull { it.gatewayKey == key && it.id == r.int("depositRequestId") }?.let { return u to it }
    throw ApiError(404, mapOf("message" to "Not found"))
}

private fun ApiServer.transferAccount(u: User, address: String?): Account =
    u.accounts.firstOrNull { "account:${it.accountNumber}" == address } ?: fieldError("addressFrom", "Choose an account")

private fun internalCurrency(name: String) = mapOf("publicName" to name, "realName" to name, "isFixed" to false)

/** Checks a transfer request; gives the sending account and the amount in its currency. */
private fun ApiServer.checkTransfer(r: Req): Pair<Account, Double> {
    val u = r.me
    val account = transferAccount(u, r.str("addressFrom"))
    if (r.str("addressTo") != "wallet:${u.wallet.currency}") fieldError("addressTo", "Transfers go to your wallet")
    val amount = (r.dbl("amountInCents") ?: 0.0) / 100
    if (amount <= 0) fieldError("amountInCents", "Enter an amount")
    if (amount > account.balance) fieldError("amountInCents", "The account holds only ${money(account.balance)} ${account.currency}")
    if (r.str("pinCode") != u.pin) fieldError("pinCode", "Wrong PIN")
    return account to amount
}

fun ApiServer.paymentRoutes() {
    get("mobile/wallet/info") { r ->
        val w = r.me.wallet
        mapOf("amount" to money(w.balance), "currency" to mapOf("name" to w.currency, "sign" to w.sign), "isExist" to true)
    }

    post("mobile/deposit/payments-list") { state.paymentSystems }

    post("mobile/deposit/is-payment-proof-required") { r ->
        // The app sends a slug here, or from the local bank form the payment system's code.
        val key = r.str("slug")
        val ps = state.allPaymentSystems()
            .firstOrNull { it.text("slug") == key || it.text("code") == key } ?: fieldError("slug", "Unknown payment system")
        mapOf("required" to (ps.get("paymentProofRequired")?.asBoolean ?: false))
    }

    post("mobile/deposit/get-crypto-address") { r ->
        val currency = r.need("currency")
        val info = state.cryptoCurrencies.getAsJsonObject(currency) ?: fieldError("currency", "$currency is not accepted here")
        // One address per user and coin, made from both.
        val tail = UUID.nameUUIDFromBytes("${r.me.id}:$currency".toByteArray()).toString().replace("-", "")
        val address = info.text("addressPrefix") + tail
        mapOf(
            "address" to address,
            "segwit_address" to info.text("segwitPrefix")?.let { it + tail },
            "minimumAmountFormatted" to info.text("minimum"),
            "exchangeRateFormatted" to "1 $currency = ${money(info.get("rateUsd").asDouble)} USD",
            "paymentLink" to "${info.text("scheme")}:$address"
        )
    }

    post("mobile/deposit/get-bank-details") { r ->
        val code = r.need("paysystemCode")
        val ps = state.paymentSystem(code) ?: fieldError("paysystemCode", "Unknown payment system")
        val bank = r.need("bankName")
        if (ps.getAsJsonArray("banks")?.none { it.asString == bank } != false) fieldError("bankName", "Choose your bank")
        val details = state.bankDetails.getAsJsonObject(code)?.deepCopy() ?: fieldError("_", "No bank details for this payment system")
        details.addProperty("clientBankName", bank)
        details
    }

    post("mobile/deposit/validate-deposit") { r -> checkDeposit(r); mapOf("isSuccessful" to true) }

    post("mobile/deposit/checkout") { r ->
        val c = checkDeposit(r)
        mapOf(
            "infoRows" to listOf(
                mapOf("label" to "Payment system", "value" to c.ps.text("name")),
                mapOf("label" to "Amount", "value" to "${money(c.amount)} ${c.currency}"),
                mapOf("label" to "You get", "value" to "${money(c.amount * c.rate)} ${r.me.wallet.currency}")
            ),
            // The payment system's own form fields, under their labels.
            "fieldRows" to (c.ps.getAsJsonObject("settings")?.getAsJsonArray("fields")?.map { it.asJsonObject } ?: emptyList())
                .filter { r.str(it.text("name")!!) != null }
                .map { mapOf("label" to it.text("label"), "value" to r.str(it.text("name")!!)) },
            "instruction" to state.checkoutInstruction
        )
    }

    post("mobile/deposit/do-deposit") { r ->
        val c = checkDeposit(r)
        val u = r.me
        val target = funds(u, r.int("tradingAccountNumber"))
        val request = PaymentRequest(
            id = state.newId(), type = "deposit", accountNumber = target.accountNumber, status = "pending",
            paysystemCode = c.ps.text("code"), paysystemName = c.ps.text("name"), slug = c.ps.text("slug"), logo = c.ps.text("logoUrl"),
            amount = c.amount, currency = c.currency, creditedAmount = round2(c.amount * c.rate), creditedCurrency = target.currency,
            created = now(), transferType = r.int("transferType"), fromBank = r.str("clientBank"), toBank = r.str("beneficiaryBank"),
            bankAccountNumber = r.str("bankAccount"), hasProof = r.parts.any { it.filename != null && it.bytes.isNotEmpty() },
            gatewayKey = if (c.gateway) UUID.randomUUID().toString() else null
        )
        u.requests.add(request)
        if (c.gateway) mapOf(
            "depositRequestId" to request.id, "transactionId" to request.id, "action" to "{base}/gateway/pay",
            "fields" to mapOf("depositRequestId" to request.id.toString(), "key" to request.gatewayKey)
        ) else mapOf("depositRequestId" to request.id, "transactionId" to request.id, "action" to "pending")
    }

    post("mobile/deposit/cancel-deposit-request") { r ->
        val p = r.me.requests.firstOrNull { it.type == "deposit" && it.id == r.int("depositRequestId") } ?: fieldError("_", "Unknown request")
        if (p.status != "pending") fieldError("_", "This request can no longer be cancelled")
        p.status = "canceled"
        p.processed = now()
        ok
    }

    post("mobile/deposit/get-deposit-request") { r ->
        r.me.requests.filter { it.type == "deposit" && it.id == r.int("transactionId") }.map {
            mapOf("amount" to money(it.amount), "tradingAccountNumber" to it.accountNumber, "createdTimestamp" to it.created,
                "currency" to it.currency, "id" to it.id, "status" to REQUEST_STATUS_CODES[it.status])
        }
    }

    post("mobile/deposit/get-payment-transaction") { r ->
        r.me.requests.filter { it.id == r.int("transactionId") }.map {
            mapOf("id" to it.id, "status" to REQUEST_STATUS_CODES[it.status], "error" to if (it.status == "rejected") "Declined" else "")
        }
    }

    // The gateway page that an instant deposit's web view posts its fields to.
    post("/gateway/pay", Auth.NONE) { r ->
        val (_, p) = gatewayRequest(r)
        if (p.status != "pending") return@post Redirect(resultUrl(p))
        val hidden = "<input type=hidden name=depositRequestId value=${p.id}><input type=hidden name=key value=${p.gatewayKey}>"
        Html(page("Payment", """
            <p>Pay <b>${money(p.amount)} ${p.currency}</b> with ${p.paysystemName}.</p>
            <form method=post action="{base}/gateway/confirm">$hidden<input type=hidden name=result value=success><button>Pay</button></form>
            <form method=post action="{base}/gateway/confirm">$hidden<input type=hidden name=result value=fail><button>Decline</button></form>"""))
    }

    post("/gateway/confirm", Auth.NONE) { r ->
        val (u, p) = gatewayRequest(r)
        if (p.status == "pending") {
            p.processed = now()
            if (r.str("result") == "success") {
                p.status = "complete"
                funds(u, p.accountNumber).add(p.creditedAmount ?: p.amount)
            } else p.status = "rejected"
        }
        Redirect(resultUrl(p))
    }

    get("/gateway/result", Auth.NONE) { r ->
        val query = r.ex.requestURI.query ?: ""
        Html(page("Payment", "<p>Payment result: ${if ("result=success" in query) "paid" else "not paid"}.</p>"))
    }

    post("mobile/withdraw/payments-list") {
        state.withdrawMethods.map { mapOf("name" to it.name, "slug" to it.slug, "logoUrl" to it.logoUrl, "code" to it.code) }
    }

    get("mobile/payment-templates/for-withdrawal") { r ->
        r.me.templates.map { t ->
            val method = state.withdrawMethods.firstOrNull { it.code == t.paysystemCode }
            mapOf(
                "bankName" to t.bankName, "paymentAccountId" to t.id, "slug" to t.slug,
                "logo" to mapOf("url" to method?.logoUrl, "alt" to (method?.name ?: t.slug)),
                "fields" to mapOf(
                    "account" to mapOf("label" to "Account", "value" to t.account),
                    "lastUpdated" to mapOf("label" to "Last used", "value" to t.lastUpdated)
                )
            )
        }
    }

    post("mobile/withdraw/payment-fields") { r ->
        val method = state.withdrawMethods.firstOrNull { it.code == r.str("paymentCode") } ?: fieldError("_", "Unknown payment method")
        val source = funds(r.me, r.int("accountNumber"))
        mapOf(
            "accountNumber" to source.accountNumber.takeIf { it != 0 },
            "accountCurrency" to source.currency,
            "paysystemCode" to method.code,
            "availableAmount" to source.balance,
            "settings" to method.settings,
            "currencies" to method.currencies,
            "billingAddress" to r.str("billingAddress"),
            "userPaymentAccounts" to r.me.templates.filter { it.paysystemCode == method.code }.map {
                mapOf("id" to it.id, "lastUpdated" to it.lastUpdated, "account" to it.account, "data" to it.data,
                    "paymentAccountType" to it.slug, "bankId" to it.bankId, "bankName" to it.bankName)
            }
        )
    }

    // Both calls check the whole form; only do-withdraw takes the money and makes the request.
    fun withdrawal(r: Req, create: Boolean): Any {
        val u = r.me
        val method = state.withdrawMethods.firstOrNull { it.code == r.str("paysystemCode") } ?: fieldError("_", "Unknown payment method")
        if (u.verification != "approved") fieldError("_", "Verify your account before you withdraw")
        val source = funds(u, r.int("accountNumber"))
        val amount = r.dbl("amount") ?: 0.0
        if (amount <= 0) fieldError("amount", "Enter an amount")
        if (amount > source.balance) fieldError("amount", "You can withdraw at most ${money(source.balance)} ${source.currency}")
        val currency = method.currencies.map { it.asJsonObject }.firstOrNull { it.text("name") == r.str("currency") }
            ?: fieldError("currency", "Choose a currency")
        val fields = method.settings.map { it.asJsonObject }.filter { it.text("type") == "input" || it.text("type") == "select" }
        fields.forEach { f ->
            val name = f.text("name")!!
            val value = r.str(name)?.trim()
            if (value.isNullOrEmpty()) fieldError(name, "This field is required")
            val options = f.getAsJsonObject("options")?.getAsJsonObject("values")
            if (f.text("type") == "select" && options?.has(value) == false) fieldError(name, "Choose one of the options")
        }
        if (r.str("pincode") != u.pin) fieldError("pincode", "Wrong PIN")
        if (!create) return mapOf("bonusesToCancel" to emptyList<Any>())
        source.add(-amount)
        u.requests.add(PaymentRequest(
            id = state.newId(), type = "withdraw", accountNumber = source.accountNumber, status = "pending",
            paysystemCode = method.code, paysystemName = method.name, slug = method.slug, logo = method.logoUrl,
            amount = amount, currency = source.currency, creditedAmount = round2(amount * (currency.get("rate")?.asDouble ?: 1.0)),
            creditedCurrency = currency.text("name"), created = now(), bankAccountNumber = fields.firstOrNull()?.let { r.str(it.text("name")!!) }))
        u.templates.firstOrNull { it.id == r.dbl("paymentAccountAsTemplate")?.toLong() }?.lastUpdated =
            java.text.SimpleDateFormat("dd.MM.yyyy").format(java.util.Date())
        return mapOf("requestId" to u.requests.last().id)
    }
    post("mobile/withdraw/validate") { r -> withdrawal(r, false) }
    post("mobile/withdraw/do-withdraw") { r -> withdrawal(r, true) }

    post("mobile/withdraw/cancel-withdraw-request") { r ->
        val p = r.me.requests.firstOrNull { it.type == "withdraw" && it.id == r.int("withdrawRequestId") } ?: fieldError("_", "Unknown request")
        if (p.status != "pending") fieldError("_", "This request can no longer be cancelled")
        p.status = "canceled"
        p.processed = now()
        funds(r.me, p.accountNumber).add(p.amount)
        ok
    }

    post("mobile/get-payment-requests-list") { r ->
        val number = r.int("accountNumber")
        r.me.requests.filter { number == null || it.accountNumber == number }.map { requestJson(r.me, it) }
    }

    post("mobile/get-payment-requests-list-and-wallet-history-copy-trade") { r ->
        r.me.requests.filter { it.accountNumber == 0 }.map { requestJson(r.me, it) }
    }

    post("mobile/transfer/get-form-data") { r ->
        val u = r.me
        val wallet = mapOf(
            "address" to "wallet:${u.wallet.currency}", "balanceInCents" to Math.round(u.wallet.balance * 100).toDouble(),
            "type" to "wallet", "accountNumber" to 0, "currency" to internalCurrency(u.wallet.currency),
            "canBeSender" to false, "canBeReceiver" to true
        )
        val accounts = u.accounts.map {
            mapOf(
                "address" to "account:${it.accountNumber}", "balanceInCents" to Math.round(it.balance * 100).toDouble(),
                "type" to "tradingAccount", "accountNumber" to it.accountNumber, "currency" to internalCurrency(it.currency),
                "canBeSender" to true, "canBeReceiver" to false, "platform" to it.platform
            )
        }
        mapOf("accounts" to listOf(wallet) + accounts, "rates" to state.transferRates)
    }

    post("mobile/transfer/validate-request") { r ->
        val (account, _) = checkTransfer(r)
        mapOf("bonusesForCancel" to account.bonuses.map {
            mapOf("amountInCents" to Math.round(it.amount * 100), "currency" to account.currency,
                "completePercentage" to it.completePercentage, "depositId" to it.depositId)
        })
    }

    post("mobile/transfer/do-transfer") { r ->
        val u = r.me
        val (account, amount) = checkTransfer(r)
        val rate = if (account.currency == u.wallet.currency) 1.0
        else state.transferRates[account.currency + u.wallet.currency] ?: fieldError("_", "No rate for ${account.currency}")
        val credited = round2(amount * rate)
        account.balance = round2(account.balance - amount)
        account.bonuses.clear()
        u.wallet.balance = round2(u.wallet.balance + credited)
        u.transfers.add(Transfer(state.newId().toLong(), account.accountNumber, amount, account.currency, credited, "complete", now(), now()))
        mapOf("autoApprove" to true, "message" to "${money(amount)} ${account.currency} moved to your wallet")
    }

    post("mobile/transfer/history") { r ->
        val u = r.me
        val status = TRANSFER_STATUSES[r.str("status")]
        val items = u.transfers.filter { status == null || it.status == status }.sortedByDescending { it.created }
        mapOf(
            "items" to items.drop(r.int("offset") ?: 0).take(r.int("limit") ?: 50).map {
                mapOf(
                    "id" to it.id,
                    "amount" to mapOf("amountInCents" to Math.round(it.amount * 100), "currency" to internalCurrency(it.currency)),
                    "isWait" to (it.status == "pending"), "isComplete" to (it.status == "complete"),
                    "isRejected" to (it.status == "rejected"), "isCanceled" to (it.status == "canceled"),
                    "created" to it.created, "processed" to it.processed,
                    "fromAccount" to mapOf("currency" to internalCurrency(it.currency), "platformLogin" to it.fromAccount.toString(), "isWallet" to false, "isInviter" to false),
                    "toAccount" to mapOf("currency" to internalCurrency(u.wallet.currency), "isWallet" to true, "isInviter" to false)
                )
            },
            "totalCount" to items.size,
            "availableFilters" to mapOf("status" to TRANSFER_FILTERS)
        )
    }
}

private fun resultUrl(p: PaymentRequest): String {
    val result = when (p.status) { "complete" -> "success"; "pending" -> "pending"; else -> "fail" }
    return "{base}/gateway/result?result=$result&amount=${p.amount}&currency=${p.currency}" +
        "&creditedAmount=${p.creditedAmount}&creditedCurrency=${p.creditedCurrency}&paysystemCode=${p.paysystemCode}"
}
