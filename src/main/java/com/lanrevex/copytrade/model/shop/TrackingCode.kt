/*
 * Wraps a single nullable tracking code string.
 */
package com.lanrevex.copytrade.model.shop

data class TrackingCode(
    val code: String?,
)
