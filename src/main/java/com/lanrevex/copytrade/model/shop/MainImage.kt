/*
 * Has the same three fields as Image but is a separate type, so the two cannot be used in place of
 * each other.
 */
package com.lanrevex.copytrade.model.shop

data class MainImage(
    val detailsImage: String,
    val detailsThumbImage: String,
    val shopImage: String
)
