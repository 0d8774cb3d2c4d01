/*
 * Carries a payment transaction reply: its id, numeric status and error text.
 */
package com.lanrevex.copytrade.model

data class PaymentTransactionAnswer(
    val id: Int,
    val status: Int,
    val error: String
)
