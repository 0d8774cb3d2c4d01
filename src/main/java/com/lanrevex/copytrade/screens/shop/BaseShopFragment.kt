/*
 * Base class for shop screens that inflates whatever layout a subclass names in layoutId and
 * shares shop helpers with those subclasses. The cart and the product list are resolved from the
 * Kodein container found through the application context, and the product list is looked up only
 * on first use. showSnapMessage puts up a long snackbar with white text and a go-to-cart action.
 * onAttachInnerFragmentWithAnim swaps a fragment into the inner container with a shared-element
 * transition.
 */
package com.lanrevex.copytrade.screens.shop

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.snackbar.Snackbar
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.SelectProduct
import com.lanrevex.copytrade.model.shop.Products
import com.lanrevex.copytrade.model.shop.ProductsCart
import com.lanrevex.copytrade.screens.base.BaseFragment

import java.util.ArrayList

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

abstract class BaseShopFragment : BaseFragment(), KodeinAware {

    override val kodein by closestKodein(context = App.context)

    protected val cart by instance<ProductsCart>()
    // Fetched without the fragment as context: Kodein 6.3's search for a generic type under a
    // context other than Any matches every binding and fails.
    protected val products by lazy { kodein.direct.instance<ArrayList<Products>>() }


    protected abstract val layoutId: Int

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    /**
     * Does nothing here, so only subclasses that override it react to a selected product.
     */
    open fun addToCart(selectProduct: SelectProduct) {

    }

    fun View.showSnapMessage(size: String, action: () -> Unit) {
        val text = rootActivity.getString(R.string.snack_message_shop)
        // size fills the format specifier of the snack_message_shop resource.
        val _string = String.format(text.toString(), size)

        val mySnackbar: Snackbar = Snackbar.make(this, _string, Snackbar.LENGTH_LONG)
        mySnackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
        mySnackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextSize(11F)
        mySnackbar.setActionTextColor(Color.WHITE)
        mySnackbar.view.setBackgroundColor(Color.parseColor("#FF0C34F0"))
        val btnText = activity?.getString(R.string.go_to_cart)
        // Tapping the action runs the caller's callback, and the snackbar then closes itself.
        mySnackbar.setAction(btnText.toString()) {
            action()
        }
        mySnackbar.show()
    }

    fun onAttachInnerFragmentWithAnim(
        fragment: BaseFragment,
        addToBackStack: String?,
        viewHolder: View,
        translationName: String
    ) {
        // Back restores the replaced fragment. commitAllowingStateLoss lets the commit run after
        // state is saved, but the change may be lost on restore. If the fragment has no activity,
        // nothing happens.
        activity?.supportFragmentManager?.beginTransaction()
            ?.addSharedElement(viewHolder, translationName)
            ?.replace(R.id.flMainInnerContainer, fragment)
            ?.addToBackStack(addToBackStack)
            ?.commitAllowingStateLoss()
    }
}
