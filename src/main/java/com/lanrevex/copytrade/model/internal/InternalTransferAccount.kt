/*
 * Describes an account offered for transfers, with send and receive permissions, and maps its raw
 * type string to a Type.
 */
package com.lanrevex.copytrade.model.internal

import com.lanrevex.copytrade.model.Platform

class InternalTransferAccount(
    val address: String,
    val balanceInCents: Double,
    type: String,
    val accountNumber: Long,
    val currency: InternalCurrency,
    val canBeSender: Boolean,
    val canBeReceiver: Boolean,
    val platform: Platform?
) {
    private val type: String
    /**
     * "wallet" and "tradingAccount" match exactly; any other string, including a different case,
     * becomes Unknown.
     */
    fun getTypeT(): Type {
        when (type) {
            "wallet" -> return Type.Wallet
            "tradingAccount" -> return Type.TradingAccount
        }
        return Type.Unknown
    }

    sealed class Type {
        object Wallet : Type()
        object TradingAccount : Type()
        object Unknown : Type()
    }

    init {
        this.type = type
    }
}
