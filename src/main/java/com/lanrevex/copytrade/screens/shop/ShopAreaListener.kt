/*
 * Callback contract for screens that can navigate to the shopping cart.
 */
package com.lanrevex.copytrade.screens.shop

interface ShopAreaListener {

    fun goToCart()
}
