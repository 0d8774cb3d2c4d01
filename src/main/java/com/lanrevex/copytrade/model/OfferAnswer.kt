/*
 * Holds a title and a description as an immutable value pair.
 */
package com.lanrevex.copytrade.model

data class OfferAnswer(
    val title: String,
    val description: String
)
