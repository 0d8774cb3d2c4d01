/*
 * Picks which sections the product details view builds from the product's size options and its
 * order or cart state. It also sends add-to-cart requests, and each result replaces the cart's
 * goods; the two add methods differ only in what follows success.
 */
package com.lanrevex.copytrade.screens.shop.details

import com.lanrevex.copytrade.model.SelectProduct
import com.lanrevex.copytrade.model.shop.Products
import com.lanrevex.copytrade.screens.base.BasePresenter
import com.lanrevex.copytrade.utils.AnalyticsUtils

class DetailsProductShopPresenter(val products: Products?): BasePresenter<DetailsProductShopView>() {
    override fun init() {
        view?.buildStartLayout()
        // A null product also lands here; a size option whose values are empty or null builds
        // neither layout.
        if(products?.sizeOption==null){
            view?.buildWithoutSelectPrintSizeLayout()
        }
        else if(products.sizeOption?.values?.isNotEmpty() == true){
            view?.buildFullLayout()
        }

        // Ordered takes precedence over in-cart, so at most one of these two layouts is built.
        if(products?.isOrdered == true){
            view?.buildAlreadyOrderLayout()
        }
        else if(products?.inCart == true){
            view?.buildAlreadyInCartLayout()
        }
    }

    fun addToCart(selectProduct: SelectProduct){
        baseApi.addToCart(selectProduct)
                .doOnTerminate {
                    view?.onVisiblePreloader(false)
                }
                .doOnSubscribe { view?.onVisiblePreloader(true) }
                .subscribe({
                    cart.goods.clear()
                    cart.goods.addAll(it.goods)
                    // A missing goodId is logged as 0.
                    AnalyticsUtils.trackCommonEvent("add_to_cart", HashMap(hashMapOf(
                            "account_id" to (selectProduct.goodId ?: 0))))
                    view?.goToCart()
                },{view?.onError(it)})
    }

    fun addToCart2(selectProduct: SelectProduct){
        baseApi.addToCart(selectProduct)
                .doOnTerminate {
                    view?.onVisiblePreloader(false)
                }
                .doOnSubscribe { view?.onVisiblePreloader(true) }
                .subscribe({
                    cart.goods.clear()
                    cart.goods.addAll(it.goods)
                    // Unlike addToCart, this stays on the screen and rebuilds the layout instead
                    // of opening the cart.
                    view?.buildWithoutSelectPrintSizeLayout()
                },{view?.onError(it)})
    }
}
