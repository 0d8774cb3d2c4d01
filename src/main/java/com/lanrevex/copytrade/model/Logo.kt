/*
 * Pairs an optional image URL with its required alternative text.
 */
package com.lanrevex.copytrade.model

data class Logo(
        val url: String?,
        val alt: String
)
