/*
 * Optional leverage list, swap-free flag list and platform name, each defaulting to null.
 */
package com.lanrevex.copytrade.model

import java.util.ArrayList

data class InfoItem(
    val leverage: ArrayList<Int>? = null,
    val swapFree: ArrayList<Boolean>? = null,
    val platform: String? = null
)
