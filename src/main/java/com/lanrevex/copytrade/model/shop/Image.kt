/*
 * Holds three image strings, and nothing here checks what they contain.
 */
package com.lanrevex.copytrade.model.shop

data class Image(
    val detailsImage: String,
    val detailsThumbImage: String,
    val shopImage: String
)
