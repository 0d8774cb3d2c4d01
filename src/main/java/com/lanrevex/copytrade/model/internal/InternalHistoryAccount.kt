/*
 * Identifies one side of a history entry, with a nullable platform login.
 */
package com.lanrevex.copytrade.model.internal

data class InternalHistoryAccount(
    val currency: InternalCurrency,
    val platformLogin: String?,
    val isWallet: Boolean,
    val isInviter: Boolean
)
