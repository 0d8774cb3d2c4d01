/*
 * Wraps one integer count as a data class value.
 */
package com.lanrevex.copytrade.model

data class MasterCount(
    val count: Int
)
