/*
 * Holds one deposit request's details. Every field is nullable and defaults to null, so any of
 * them may be absent. The one exception is canCancel, which has no default and must always be
 * supplied.
 */
package com.lanrevex.copytrade.model

data class DepositRequestListAnswer(
    val fromBank: String? = null,
    val amount: Double? = null,
    val userFullName: String? = null,
    val tradingAccountNumber: Int? = null,
    val bankTransferType: String? = null,
    val depositRequestId: Int? = null,
    val paymentMethod: PaymentMethod? = null,
    val currency: String? = null,
    val toBank: String? = null,
    val bankAccountNumber: String? = null,
    val status: String? = null,
    val slug: String? = null,
    val response: String? = null,
    val creditedAmountCurrency: String? = null,
    val exchangeCommission: String? = null,
    val creditedAmount: Float? = null,
    val createdDate: Long? = null,
    val paymentDate: Long? = null,
    val responseDate: Long? = null,
    val canCancel: Boolean,
)
