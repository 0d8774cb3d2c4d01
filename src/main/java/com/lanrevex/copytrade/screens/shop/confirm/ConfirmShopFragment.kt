/*
 * Shows the shop's order confirmation screen. When the view is created it logs a content-view
 * analytics event, loads the confirmation info and fills the shipping fields and the cart goods
 * list from it. The confirm button sends the purchase. On success it clears the cart and products
 * collections inherited from BaseShopFragment, shows a success dialog, pops the back stack up to
 * and including the "ship" entry, and attaches MainShopFragment. The info request is kept in a
 * field so onDestroyView can dispose it.
 */
package com.lanrevex.copytrade.screens.shop.confirm

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.shop.ConfirmInfo
import com.lanrevex.copytrade.model.shop.Good
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.shop.BaseShopFragment
import com.lanrevex.copytrade.screens.shop.MainShopFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.addItemTradeWin
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_confirm_shop.*

class ConfirmShopFragment : BaseShopFragment(){
    override val layoutId: Int = R.layout.fragment_confirm_shop
    private var confirmInfoRequest: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var params = HashMap<String, String>()
        params["af_content_type"] = "shop_confirm"
        AnalyticsUtils.trackCommonEvent("af_content_view", params)
        Utils.hideKeyBoard(rootActivity)
        // The preloader is shown on subscribe and hidden on terminate or on dispose, so leaving
        // the screen while the request is running does not leave it visible.
        confirmInfoRequest = baseApi.getConfirmInfo().doOnSubscribe { onVisiblePreloader(true) }.doOnTerminate { onVisiblePreloader(false) }.doOnDispose { onVisiblePreloader(false) }.subscribe({
            updateView(it)
        }, {
            onError(it)
        })
        btnConfirmShop.setOnClickListener {
            baseApi.confirmBuyProduct().doOnSubscribe { onVisiblePreloader(true) }.doOnTerminate { onVisiblePreloader(false) }.subscribe({
                // Emptied only after the server accepts the purchase; on error both collections
                // stay as they were.
                cart.clear()
                products.clear()
                AnalyticsUtils.trackCommonEvent("confirm_cart", null)
                activity?.run {
                    val fragmentManager = supportFragmentManager
                    // The dialog's single OK button has an empty click action.
                    MainDialog(getActivity()?.getString(R.string.titles_success_shop), getActivity()?.getString(R.string.body_success_shop), R.drawable.ic_success, listOf(DialogButton(getActivity()?.getString(R.string.ok).toString(), {}))).show(fragmentManager, "")
                }
                // Returns to the main shop screen right after showing the success dialog; the
                // finished order's steps are taken off the back stack first.
                activity?.supportFragmentManager?.popBackStack("ship", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                onAttachInnerFragment(MainShopFragment())
            }, {
                onError(it)
            })
        }
    }

    // Fills the three shipping text views from shippingInfo, then adds the cart goods to
    // llConfirmContainer.
    private fun updateView(info: ConfirmInfo) {
        tvNameShop.text=info.shippingInfo.fullName
        tvPhoneShop.text=info.shippingInfo.phoneNumber
        tvShippingAddress.text=info.shippingInfo.fullAddress
        addItemInLayout(info.goodsInCart)
    }

    // The container is not cleared first, so rows are added after whatever views it already holds.
    private fun addItemInLayout(products: ArrayList<Good>) {
        for (item in products) {
            llConfirmContainer.addItemTradeWin(item?.good)
        }
    }
    // Reconfigures the toolbar each time the screen resumes: buttons and back arrow on, appbar
    // shadow off, and the title set to the confirm string.
    override fun onResume() {
        super.onResume()
        toolbarBuilder.enableButtonsToolbar()
        toolbarBuilder.enableToolbarButtonBack(true)
        toolbarBuilder.enableShadowAppbar(false)

        toolbarBuilder.updateToolbarTitle(getString(R.string.confirm))
    }

    // Disposing before super ends the info request so its callback cannot write to views that are
    // being torn down.
    override fun onDestroyView() {
        confirmInfoRequest?.dispose()
        super.onDestroyView()
    }
}
