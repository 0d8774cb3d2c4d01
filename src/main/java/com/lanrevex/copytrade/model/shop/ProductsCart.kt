/*
 * Mutable cart holding goods, item count, lot totals and user balance.
 */
package com.lanrevex.copytrade.model.shop

import java.util.ArrayList

data class ProductsCart(
    var goods: ArrayList<Good>,
    var goodsQuantity: Int?,
    var totalPrizeLots: String?,
    var totalUserLots: Double?,
    var userBalance: String?,
) {
    /**
     * Shares the source's goods list instead of copying it, so a later clear() on either cart
     * empties both.
     */
    fun copy(products: ProductsCart) {
        this.goods = products.goods
        this.goodsQuantity = products.goodsQuantity
        this.totalPrizeLots = products.totalPrizeLots
        this.totalUserLots = products.totalUserLots
        this.userBalance = products.userBalance
    }

    /**
     * goodsQuantity, totalPrizeLots and userBalance keep their values.
     */
    fun clear() {
        this.goods.clear()
        this.totalUserLots = null
    }
}
