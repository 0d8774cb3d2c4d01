/*
 * Both fields default to null, and selectedOptions is typed Any?, so it may hold a value of any
 * shape.
 */
package com.lanrevex.copytrade.model.shop

data class Good(
    val good: Products? = null,
    val selectedOptions: Any? = null
)
