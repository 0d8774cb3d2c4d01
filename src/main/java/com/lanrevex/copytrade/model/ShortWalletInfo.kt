/*
 * Serializable pair of currency and balance, both kept as non-null strings.
 */
package com.lanrevex.copytrade.model

import java.io.Serializable

data class ShortWalletInfo(
    val currency: String,
    val balance: String
) : Serializable
