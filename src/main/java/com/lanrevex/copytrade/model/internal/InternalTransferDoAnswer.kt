/*
 * Carries the reply to a transfer: an autoApprove flag and a message.
 */
package com.lanrevex.copytrade.model.internal

data class InternalTransferDoAnswer(
    val autoApprove: Boolean,
    val message: String
)
