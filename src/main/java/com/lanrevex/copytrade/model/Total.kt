/*
 * Optional amount with its optional Currency, both null by default.
 */
package com.lanrevex.copytrade.model

data class Total(
    val amount: Float? = null,
    val currency: Currency? = null
)
