package com.lanrevex.copytrade.model

data class WalletInfo(
    val amount: String? = null,
    val currency: Currency? = null,
    val isExist: Boolean? = null,
) : BaseAccount() {

    /**
     * A null currency gives the text "null", not an empty string.
     */
    override fun getAccountCurrency(): String = currency?.name.toString()

    override fun getAccountServer(): String = "wallet"

    override fun getAccountPlatform(): Platform =
        Platform(
            "wallet",
            "wallet",
            "wallet"
        )

    override fun getAccountNum(): Int = 0

    /**
     * A null amount gives 0; text that is not a number throws NumberFormatException.
     */
    fun getAmountValue(): Float = amount?.toFloat() ?: 0f
}
