package com.lanrevex.copytrade.model

import java.io.Serializable

/**
 * Funds usage range data item
 *
 */
data class FundsRange(
    val percent: Float = 0F,
    val color: String = "",
) : Serializable
