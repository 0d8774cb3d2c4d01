/*
 * Shows the shop cart. Each cart good becomes a row in a container, the total price appears on the
 * checkout button, and an empty-cart holder replaces the list once nothing is left. Removing a row
 * and checking out both go through baseApi calls that show the preloader while they run. After a
 * removal succeeds, the view, the local cart, the product flag, the total, the parent counter and
 * the empty holder are updated in that order. Checkout stays disabled until the confirm box is
 * ticked and a pincode is typed, and a successful checkout opens the shipping address screen.
 */
package com.lanrevex.copytrade.screens.shop.main

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.isVisible
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.shop.BaseShopFragment
import com.lanrevex.copytrade.screens.shop.MainShopFragment
import com.lanrevex.copytrade.screens.shop.confirm.ShippingAddressFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.addItemTradeWin
import com.lanrevex.copytrade.utils.formatPriceNoZeroDecimal
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.replaceOctaDomain
import kotlinx.android.synthetic.main.fragment_cart_shop.view.*

class CartShopFragment: BaseShopFragment() {

    // Horizontal rotation applied to the root view in onViewCreated; newInstance sets it before
    // the view exists.
    var rotateY: Float = 0.0f

    override val layoutId: Int = R.layout.fragment_cart_shop

    companion object {
        fun newInstance(rotate: Float? = 0.0f) = CartShopFragment()
            .apply {
                // A null rotation falls back to 0.
                rotateY = rotate ?: 0.0f
            }
    }

    // Runs as the fragment is shown or hidden. Showing logs a cart view event, and hiding closes
    // the soft keyboard for whichever view has focus.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(hashMapOf("af_content_type" to "shop_cart")))
        } else {
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(
                    (context as Activity).window.currentFocus?.windowToken,
                    0
                )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.rotationY = rotateY
        val list = cart.goods
        onVisiblePreloader(false)
        // With an empty cart only the empty holder is set up. The return skips every listener
        // below, so checkout, pincode and terms stay unwired.
        if (list.isEmpty()) {
            updateEmptyHolder()
            return
        }

        list.forEach {
            // Each row's remove callback hands back the row view and the good id, so remove can
            // drop that exact view.
            requireView().llProductsContainer.addItemTradeWin(it?.good) { item -> remove(item, it?.good?.id) }
        }
        updateSumPrice()
        // API 24 and up takes the flags overload; older versions only have the deprecated one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().tvTermsCondition.text = Html.fromHtml(
                getString(R.string.i_have_read_and_agree_with).replaceOctaDomain(),
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            @Suppress("DEPRECATION")
            requireView().tvTermsCondition.text = Html.fromHtml(
                getString(R.string.i_have_read_and_agree_with).replaceOctaDomain())
        }

        requireView().etCartPincode.onChange { _, _ ->
            requireView().tlCartPincode.error = ""
        }

        // Without this, the links in the terms text would not react to taps.
        requireView().tvTermsCondition.movementMethod = LinkMovementMethod.getInstance()
        requireView().tlCartPincode.setEndIconOnClickListener {
            MainDialog(
                getString(R.string.pin_code),
                getString(R.string.pin_code_help_body),
                null,
                listOf(DialogButton(getString(R.string.ok), {}))
            )
                .show(requireFragmentManager(), null)
        }

        requireView().btnCheckout.setOnClickListener {
            checkout()
        }
        requireView().cbConfirm.setOnCheckedChangeListener { _, _ ->
            validateConfirmButton()
        }
        // This is a second listener on the same field: the first one clears the error, and this
        // one rechecks the button.
        requireView().etCartPincode.onChange { _, _ ->
            validateConfirmButton()
        }
    }

    private fun validateConfirmButton() {
        // A null text counts as empty, since null?.isNotEmpty() is not true.
        if (!requireView().cbConfirm.isChecked || requireView().etCartPincode.text?.isNotEmpty() != true) {
            requireView().btnCheckout.isEnabled = false
            return
        }
        requireView().btnCheckout.isEnabled = true
    }

    // Shows the holder exactly when the cart is empty and rebinds the catalog button on every
    // call.
    private fun updateEmptyHolder() = with(requireView()) {
        flEmptyCart.isVisible = cart.goods.isEmpty()
        btnGoToCatalog.setOnClickListener {
            (parentFragment as? MainShopFragment)?.goToCatalog()
        }
    }

    // Null goods or prices add 0, so prices 10.0, null and 5.5 give 15.5 on the button.
    private fun updateSumPrice() {
        var sum = 0.0
        cart.goods.forEach {
            sum += it?.good?.price ?: 0.0
        }
        requireView().btnCheckout.text = "${getString(R.string.checkout)}: ${sum.formatPriceNoZeroDecimal()} ${getString(R.string.lots)}"
    }


    private fun remove(item: View, integer: Int?) {
        // doOnTerminate hides the preloader after success or error alike.
        baseApi.removeToCart(integer)
            .doOnTerminate { onVisiblePreloader(false) }
            .doOnSubscribe { onVisiblePreloader(true) }
            .subscribe({
                requireView().llProductsContainer.removeViewAt(requireView().llProductsContainer.indexOfChild(item))
                // Only the first entry with this id is removed, so a duplicate id would stay in
                // the cart.
                val offer = cart.goods.firstOrNull { it?.good?.id == integer }
                if (offer != null) {
                    cart.goods.remove(offer)
                }
                products.firstOrNull { it.id == integer }?.inCart = false
                // A null id is logged as 0.
                AnalyticsUtils.trackCommonEvent("remove_from_cart", HashMap(hashMapOf("account_id" to (integer ?: 0))))
                updateSumPrice()
                (parentFragment as? MainShopFragment)?.updateCounter()
                updateEmptyHolder()
            }, { resp -> onError(resp) })
    }

    private fun checkout() {
        // Sends whatever pincode is typed; the button's enable check keeps it non-empty when
        // pressed.
        baseApi.checkoutCart(requireView().etCartPincode.text.toString())
            .doOnSubscribe { onVisiblePreloader(true) }
            .doOnTerminate { onVisiblePreloader(false) }
            .subscribe({
                AnalyticsUtils.trackCommonEvent("checkout_on_cart", null)
                // The shipping screen is attached only after the checkout call succeeds.
                onAttachInnerFragment(ShippingAddressFragment(), "ship")
            }, { onError(it) })
    }
}
