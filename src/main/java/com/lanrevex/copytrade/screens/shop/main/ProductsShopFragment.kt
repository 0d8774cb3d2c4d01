/*
 * Shows the shop's products in a two-column grid and keeps each card's buy button in step with the
 * cart. When the view is created, updateProducts fetches products through baseApi once, or reuses
 * the inherited cached list. During the fetch it flags products whose id matches a cart good, then
 * hands the list to the inner adapter. Later cart changes reach the adapter through notifyProducts
 * or updateProducts(ProductsCart), which set the same flag and redraw. Each holder binds text,
 * image, stars and a buy button whose look and click action depend on inCart and isOrdered. One
 * Picasso instance is built by the first bind and shut down with the view.
 */
package com.lanrevex.copytrade.screens.shop.main

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.shop.Products
import com.lanrevex.copytrade.model.shop.ProductsCart
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.shop.BaseShopFragment
import com.lanrevex.copytrade.screens.shop.SelectPrintSizeBottomDialog
import com.lanrevex.copytrade.screens.shop.ShopAreaListener
import com.lanrevex.copytrade.screens.shop.details.DetailsProductShopFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.formatPriceNoZeroDecimal
import com.lanrevex.copytrade.utils.withNeedDomain
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_products_shop.*

class ProductsShopFragment : BaseShopFragment() {
    override val layoutId: Int = R.layout.fragment_products_shop

    // Set by newInstance and applied to the root view's rotationY in onViewCreated.
    var rotateY: Float = 0f
    private lateinit var listener: ShopAreaListener
    // Null until the first bind builds it. Every later bind reuses it, and onDestroyView shuts it
    // down and clears it, so a recreated view builds a fresh one.
    private var productPicasso: Picasso? = null

    companion object {
        /**
         * The listener is stored only on this instance and not in arguments. A fragment the system
         * recreates takes its parent, the shop that made it, as the listener in onAttach.
         */
        fun newInstance(rotate: Float? = 0f, list: ShopAreaListener): ProductsShopFragment {
            val fragment = ProductsShopFragment()
            // A null rotate falls back to 0, the same as the default.
            fragment.rotateY = rotate ?: 0f
            fragment.listener = list
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a fragment built without newInstance reaches this assignment. The cast throws if
        // there is no parent or the parent is not a ShopAreaListener.
        if (!::listener.isInitialized) listener = parentFragment as ShopAreaListener
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // If we are becoming visible, then...
        if (isVisibleToUser) {
            // Sends a content view event each time the fragment becomes visible. Becoming hidden
            // sends nothing.
            val bundleTrack = HashMap<String, Any>(
                hashMapOf(
                    "af_content_type" to "shop_products"
                )
            )
            AnalyticsUtils.trackCommonEvent("af_content_view", bundleTrack)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.rotationY = rotateY
        Log.d("ProdFragm", "onViewCreated")
        rvProducts.layoutManager = GridLayoutManager(context, 2)
        rvProducts.adapter = ProductsAdapter()
        // Runs after the adapter is set, because both branches of updateProducts deliver their
        // list through rvProducts.adapter.
        updateProducts()
    }

    override fun onDestroyView() {
        // Cleared after shutdown so the bind check sees null and does not reuse a stopped
        // instance.
        productPicasso?.shutdown()
        productPicasso = null
        super.onDestroyView()
    }

    // Passes the inherited cart to the adapter, which only sets inCart on matching products and
    // never clears it.
    fun notifyProducts() {
        val adapter: ProductsAdapter? = rvProducts.adapter as? ProductsAdapter
        adapter?.updateItem(cart)
    }

    fun updateProducts() {
        // The network is only hit while the cached list is empty. A recreated view rebinds the
        // cached products without a request.
        if (products.size == 0) {
            baseApi.shopProducts()
                .doOnSubscribe {
                    // The preloader shows on subscribe and is hidden on terminate, which runs
                    // after either success or error.
                    onVisiblePreloader(true)
                }
                .doOnTerminate {
                    onVisiblePreloader(false)
                }
                .map {
                    // Flags are set on the product objects themselves. For example, with cart
                    // goods whose ids are 5 and 9, product 9 gets inCart = true and product 3 is
                    // left unchanged.
                    it.map { item: Products ->
                        // Mark products that are already in the cart.
                        cart.goods.firstOrNull {
                            it?.good?.id == item.id
                        }?.let {
                            item.inCart = true
                        }
                    }
                    // Returns the same received list, now carrying the inCart flags.
                    return@map it
                }
                .subscribe({
                    // Replaces the cache rather than appending to it, so a repeated fetch leaves
                    // no duplicates.
                    products.clear()
                    this.products.addAll(it)
                    val adapter:ProductsAdapter? = rvProducts.adapter as? ProductsAdapter
                    adapter?.updateItems(it)
                }, this::onError)
        } else {
            val adapter:ProductsAdapter? = rvProducts.adapter as? ProductsAdapter
            adapter?.updateItems(products)
        }
    }

    // Same as notifyProducts but for a given cart. The safe call on rvProducts skips the update
    // when the view is gone.
    fun updateProducts(it: ProductsCart) {
        val adapter:ProductsAdapter? = rvProducts?.adapter as? ProductsAdapter
        adapter?.updateItem(it)
    }

    fun goToCart(){
        listener.goToCart()
    }

    inner class ProductsAdapter : RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {
        /**
         * Holds the same Products objects as the fragment's cached list, so inCart flags set here
         * also show in that list.
         */
        private val arrayList = ArrayList<Products>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
                : ViewHolder {
            val v = View.inflate(context, R.layout.item_shop_product, null)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = arrayList[position]
            holder.bind(item)
        }

        fun updateItems(newProducts: ArrayList<Products>) {
            arrayList.clear()
            arrayList.addAll(newProducts)
            notifyDataSetChanged()
        }

        /**
         * For each cart good, flags the first product with the same id. A full redraw runs once
         * per match, and nothing happens when no id matches.
         */
        fun updateItem(product: ProductsCart) {
            product.goods.forEach {
                val item = arrayList.firstOrNull { item ->
                    item.id == it?.good?.id
                }
                item?.let { product ->
                    product.inCart = true
                    notifyDataSetChanged()
                }
            }
        }

        inner class ViewHolder constructor(view: View) :
            RecyclerView.ViewHolder(view) {
            private val name = view.findViewById<TextView>(R.id.tvName)
            private val price = view.findViewById<TextView>(R.id.tvPrice)
            private val btnBuy = view.findViewById<FrameLayout>(R.id.btnBuy)
            private val ivBuy = view.findViewById<ImageView>(R.id.ivButtonIcon)
            private val ivPhoto = view.findViewById<ImageView>(R.id.ivPhoto)
            private val rating = view.findViewById<LinearLayout>(R.id.ratingBar)
            private val sizeIndicator = view.findViewById<ImageView>(R.id.ivSizeIndicator)

            fun bind(item: Products) {
                name.text = item.shopTitle
                // A missing price is shown as 0, followed by the R.string.lots text.
                price.text = "${(item.price ?: 0.0).formatPriceNoZeroDecimal()} ${getString(R.string.lots)}"

                // Shown only when sizeOption.sizeOption is true. A null value at either level
                // hides it.
                sizeIndicator.visibility = when (item.sizeOption?.sizeOption == true) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }

                // Unique per position, for example "translation3" at position 3. The same string
                // is handed to the details fragment and to the transition so the two views pair
                // up.
                ivPhoto.transitionName = "translation" + adapterPosition
                ivPhoto.setOnClickListener {
                    val fragment = DetailsProductShopFragment.newInstance(listener).apply {
                        addArguments(ivPhoto.transitionName, item)
                    }
                    val id = ivPhoto.transitionName
                    onAttachInnerFragmentWithAnim(fragment, "details_product", ivPhoto, id)
                }

                // Reuses the fragment-wide loader, or builds one and stores it for the following
                // binds.
                val picasso = this@ProductsShopFragment.productPicasso
                    ?: Picasso.Builder(ivPhoto.context).build()
                        .also { this@ProductsShopFragment.productPicasso = it }
                picasso.load(
                    item.mainImage?.detailsImage?.withNeedDomain()
                )
                    .into(ivPhoto)

                // Cart state wins over order state. An isOrdered of null counts as not ordered, so
                // such a product gets the "start" button.
                if (item.inCart) {
                    updateButtonImage("inCart", item)
                } else {
                    if (item.isOrdered == true) {
                        updateButtonImage("alreadyBuy", item)
                    } else {
                        btnBuy.setOnClickListener {
                            updateButtonImage("inCart", item)
                        }
                        updateButtonImage("start", item)
                    }
                }

                // Tints the first N children of the rating bar orange (none for a missing rating)
                // and clears the others, so a recycled holder keeps no stars from an earlier item.
                val intValue: Int = item.rating ?: 0
                // With a rating of 3 and five children, stars 0 to 2 are tinted and stars 3 and 4
                // are cleared.
                for (i in 0 until rating.childCount) {
                    if (i >= intValue) (rating.getChildAt(i) as? ImageView)?.clearColorFilter()
                    else (rating.getChildAt(i) as? ImageView)?.setColorFilter(
                        ContextCompat.getColor(context!!, R.color.orange),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }

            /**
             * Only "inCart" and "start" have their own branches. Any other status, such as
             * "alreadyBuy", gets the ordered look.
             */
            private fun updateButtonImage(status: String, item: Products) {
                if (status == "inCart") {
                    (ivBuy.drawable as? Animatable)?.start()
                    btnBuy.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(
                            App.context,
                            R.color.green_default
                        )
                    )
                    btnBuy.setOnClickListener {
                        goToCart()
                    }
                } else if (status == "start") {
                    // Resets the icon on every "start" bind, so a recycled holder that showed a
                    // check mark gets the cart animation again.
                    ivBuy.setImageDrawable(
                        ContextCompat.getDrawable(
                            context!!,
                            R.drawable.anim_cart_to_check
                        )
                    )
                    btnBuy.setOnClickListener {
                        // The bottom sheet receives the tapped product so a print size can be
                        // chosen for it.
                        val dialog = SelectPrintSizeBottomDialog()
                        dialog.addArgument(item)
                        dialog.show(requireFragmentManager(), "")
                    }
                    btnBuy.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(
                            App.context,
                            R.color.green_default
                        )
                    )
                } else {
                    // The ordered look uses a check icon, a grey tint and tag "2". A click only
                    // opens an info dialog whose single OK button does nothing.
                    ivBuy.setImageResource(R.drawable.ic_check)

                    btnBuy.setOnClickListener {
                        MainDialog(
                            activity?.getString(R.string.item_already_ordered),
                            activity?.getString(R.string.item_already_ordered_body),
                            R.drawable.ic_info_2,
                            listOf(
                                DialogButton(activity?.getString(R.string.ok)
                                    .toString(), {}
                                )
                            )
                        ).show(childFragmentManager, "")
                    }

                    btnBuy.backgroundTintList =
                        ColorStateList.valueOf(Color.parseColor("#FFCFD3DD"))
                    btnBuy.tag = "2"
                }
            }
        }
    }
}
