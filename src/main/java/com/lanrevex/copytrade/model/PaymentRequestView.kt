/*
 * Groups the fields of one payment request view. The nullable Long and String fields may be
 * absent, whereas paymentMethod and canCancel are declared non-null.
 */
package com.lanrevex.copytrade.model

data class PaymentRequestView(
    val responseDate: Long?,
    val paymentDate: Long?,
    val paymentMethod: PaymentMethod,
    val userFullName: String?,
    val canCancel: Boolean,
    val toBank: String?,
    val fromBank: String?,
    val bankTransferType: String?,
    val bankAccountNumber: String?,
    val creditedAmount: String?,
    val creditedAmountCurrency: String?,
    val response: String?,
    val createdDate: Long?
)
