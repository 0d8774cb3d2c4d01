/*
 * Holds a platform's internal name along with a full and a short display label.
 */
package com.lanrevex.copytrade.model

data class Platform(
    val name: String,
    val label: String,
    val shortLabel: String
)
