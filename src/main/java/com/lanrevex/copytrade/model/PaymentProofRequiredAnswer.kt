/*
 * Holds a single boolean flag, required, as an immutable value.
 */
package com.lanrevex.copytrade.model

data class PaymentProofRequiredAnswer(
    val required: Boolean
)
