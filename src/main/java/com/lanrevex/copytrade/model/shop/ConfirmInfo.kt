/*
 * Pairs one ShippingInfo with the list of goods in the cart.
 */
package com.lanrevex.copytrade.model.shop

data class ConfirmInfo(val shippingInfo: ShippingInfo, val goodsInCart: ArrayList<Good>)
