/*
 * Serializable pair of optional amount and profit, both held as strings.
 */
package com.lanrevex.copytrade.model

import java.io.Serializable

data class Unsubscribe(
    val amount: String? = null,
    val profit: String? = null
) : Serializable
