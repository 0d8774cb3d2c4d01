/*
 * Pairs an optional paysystem code and name, both defaulting to null.
 */
package com.lanrevex.copytrade.model

data class PaymentMethod(
    val paysystemCode: String? = null,
    val paysystemName: String? = null
)
