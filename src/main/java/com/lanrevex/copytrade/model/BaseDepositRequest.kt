/*
 * Mutable deposit request whose fields default to null, amount to 0 and useFixedRate to false, so
 * a caller sets only the fields it needs.
 */
package com.lanrevex.copytrade.model

data class BaseDepositRequest (
    var tradingAccountNumber: Int? = null,
    var paysystemCode: String? = null,
    var billingAddress: String? = null,
    var amount: Int = 0,
    var currency: String? = null,
    var bankAccount: String? = null,
    var beneficiaryBank: String? = null,
    var transferType: Int? = null,
    var clientBank: String? = null,
    var paymentDate: String? = null,
    var useFixedRate: Boolean = false,
    var netAccount: String? = null,
    var secureId: String? = null
)
