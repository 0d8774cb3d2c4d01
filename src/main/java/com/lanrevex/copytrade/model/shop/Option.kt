/*
 * Describes one option with an id, a name, a sizeOption flag and its string values.
 */
package com.lanrevex.copytrade.model.shop

data class Option(
    val id: String,
    val name: String,
    val sizeOption: Boolean,
    val values: List<String>
)
