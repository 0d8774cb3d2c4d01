/*
 * Serializable data class holding one integer size, compared by value.
 */
package com.lanrevex.copytrade.model

import java.io.Serializable

data class AvailableBonus(
    val size: Int
) : Serializable
