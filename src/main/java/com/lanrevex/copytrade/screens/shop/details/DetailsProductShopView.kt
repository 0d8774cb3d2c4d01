/*
 * Declares the layout-building and navigation callbacks the details presenter calls to render
 * product sections and open the cart.
 */
package com.lanrevex.copytrade.screens.shop.details

import com.lanrevex.copytrade.screens.base.BaseView

interface DetailsProductShopView : BaseView {
    fun buildStartLayout()
    fun buildFullLayout()
    fun buildWithoutSelectPrintSizeLayout()
    fun buildAlreadyOrderLayout()
    fun buildAlreadyInCartLayout()
    fun goToCart()
}
