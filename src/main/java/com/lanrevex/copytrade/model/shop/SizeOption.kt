/*
 * An option with id, name, a sizeOption flag and its string values.
 */
package com.lanrevex.copytrade.model.shop

data class SizeOption(
    val id: String,
    val name: String,
    val sizeOption: Boolean,
    val values: List<String>
)
