/*
 * Adapts a wallet balance to BaseAccount, filling server and platform with fixed wallet values and
 * account number with zero.
 */
package com.lanrevex.copytrade.model

data class WalletInfo(
    val amount: String? = null,
    val currency: Currency? = null,
    val isExist: Boolean? = null,
) : BaseAccount() {

    /**
     * A null currency gives the text "null", not an empty string.
     */
    override val accountCurrency: String get() = currency?.name.toString()

    override val accountServer: String get() = "wallet"

    override val accountPlatform: Platform get() =
        Platform(
            "wallet",
            "wallet",
            "wallet"
        )

    override val accountNum: Int get() = 0

    /**
     * Null amount yields 0f; non-numeric text makes toFloat throw NumberFormatException.
     */
    fun getAmountValue(): Float = amount?.toFloat() ?: 0f
}
