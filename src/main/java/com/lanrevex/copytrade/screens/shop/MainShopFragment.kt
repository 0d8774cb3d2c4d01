/*
 * Shop screen that pages between products, order history and cart through a ViewPager tied to a
 * TabLayout, keeping the toolbar title and the cart badge on the third tab in step with the
 * selected page. onViewCreated builds the pager and tabs, then either loads the cart from baseApi
 * or reuses totals already on the shared cart before setting the toolbar and badge. Adding a
 * product goes through baseApi, replaces the shared cart goods, refreshes the badge and the
 * products page, and shows a message whose action calls goToCart. goToCart switches pages at once
 * when visible and otherwise leaves a flag that onResume consumes. The shared cart and products
 * are emptied in onDestroy.
 */
package com.lanrevex.copytrade.screens.shop

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.SelectProduct
import com.lanrevex.copytrade.screens.shop.details.ShopHelpFragment
import com.lanrevex.copytrade.screens.shop.main.CartShopFragment
import com.lanrevex.copytrade.screens.shop.main.HistoryShopFragment
import com.lanrevex.copytrade.screens.shop.main.ProductsShopFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils

class MainShopFragment : BaseShopFragment(), ShopAreaListener {

    override val layoutId: Int = R.layout.fragment_shop

    /**
     * Looked up from the activity toolbar menu in onViewCreated; onResume shows and onPause hides
     * this same item, and each use is null-safe.
     */
    var action_shop_help: MenuItem? = null

    // Set when the cart was requested while hidden; applied on the next resume
    private var go_to_cart = false

    override fun onResume() {
        super.onResume()
        // The search and update items are hidden while the shop is resumed.
        val searchView = activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_search_master)

        (activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_update))?.isVisible = false
        searchView?.isVisible = false
        action_shop_help?.isVisible = true
        // The flag is reset before it is acted on, so a pending cart jump runs once. The products
        // page is notified and the pager moves to index 2, the cart.
        if (go_to_cart) {
            go_to_cart = false
            (childFragmentManager.fragments.firstOrNull { it is ProductsShopFragment } as? ProductsShopFragment)?.notifyProducts()
            requireView().findViewById<ViewPager>(R.id.vpMainShop).currentItem = 2
        }
    }

    override fun onPause() {
        super.onPause()
        action_shop_help?.isVisible = false

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        action_shop_help = activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_shop_help)

        requireView().findViewById<ViewPager>(R.id.vpMainShop).adapter =
            object : FragmentPagerAdapter(childFragmentManager) {
                // Page order is fixed: 0 products, 1 history, 2 cart, and the rest of this class
                // hardcodes those indices. Each page gets the rtl_mirror_flip integer as a Float,
                // or null without a context. Only the products page is handed this fragment, so
                // its calls reach addToCart and goToCart here.
                val fragments = arrayListOf<BaseShopFragment>(
                    ProductsShopFragment.newInstance(context?.resources?.getInteger(R.integer.rtl_mirror_flip)?.toFloat(), this@MainShopFragment),
                    HistoryShopFragment.newInstance(context?.resources?.getInteger(R.integer.rtl_mirror_flip)?.toFloat()),
                    CartShopFragment.newInstance(context?.resources?.getInteger(R.integer.rtl_mirror_flip)?.toFloat())
                )

                override fun getItem(position: Int): Fragment = fragments[position]

                // Matches the three-entry list above.
                override fun getCount(): Int = 3
            }

        // setupWithViewPager builds the tabs from the adapter, so the icons and the custom view
        // must be set after it.
        requireView().findViewById<TabLayout>(R.id.tlShopMenu)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vpMainShop))

        requireView().findViewById<TabLayout>(R.id.tlShopMenu).getTabAt(0)?.setIcon(R.drawable.ic_prize)
        requireView().findViewById<TabLayout>(R.id.tlShopMenu).getTabAt(1)?.setIcon(R.drawable.ic_history_shop)
        // The cart tab uses a custom layout holding the icon plus the flCounterOpenDeals badge and
        // tvCounter that updateCounter fills. It starts in the unselected tint.
        requireView().findViewById<TabLayout>(R.id.tlShopMenu).getTabAt(2)?.setCustomView(R.layout.backgound_open_deals_tab_item)
        requireView().findViewById<TabLayout>(R.id.tlShopMenu).getTabAt(2)?.customView?.findViewById<ImageView>(R.id.ivIconItem)
            ?.setImageResource(R.drawable.ic_cart)
        requireView().findViewById<TabLayout>(R.id.tlShopMenu).getTabAt(2)?.customView?.findViewById<ImageView>(R.id.ivIconItem)
            ?.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.unselected_chart_tab), PorterDuff.Mode.SRC_IN
            )


        requireView().findViewById<TabLayout>(R.id.tlShopMenu).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Only position 2 needs restoring, because tabs 0 and 1 use plain icons with no manual
            // tint.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.position?.let { unselectTab(it) }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.position?.let {
                    updateToolbarByPosition(it)
                    selectTab(it)
                }
            }
        })

        // A null totalUserLots is read as a cart not yet loaded. The fetched cart is copied into
        // the shared one, the points are tracked with 0.0 as the default, and then the toolbar for
        // the current page and the badge are refreshed.
        if (cart.totalUserLots == null) {
            baseApi
                    .getCart()
                    .subscribe({
                        cart.copy(it)
                        AnalyticsUtils.trackCommonEvent("refresh_user_tv_points", HashMap(hashMapOf("points" to (it.totalUserLots ?: 0.0))))
                        updateToolbarByPosition(requireView().findViewById<ViewPager>(R.id.vpMainShop).currentItem)
                        updateCounter()
                    }, this::onError)
        } else {
            updateToolbarByPosition(requireView().findViewById<ViewPager>(R.id.vpMainShop).currentItem)
            updateCounter()
        }

        action_shop_help?.setOnMenuItemClickListener {
            onAttachInnerFragment(ShopHelpFragment(), "details_product")
            true
        }

        // The listener is attached after tab 0 is already selected, so it does not fire for it.
        // This call sets the initial toolbar.
        selectTab(0)
    }

    private fun unselectTab(position: Int) {
       when (position) {
           2 -> {
               requireView().findViewById<TabLayout>(R.id.tlShopMenu).getTabAt(position)?.customView?.findViewById<ImageView>(R.id.ivIconItem)?.setColorFilter(
                   ContextCompat.getColor(requireContext(), R.color.unselected_chart_tab), PorterDuff.Mode.SRC_IN
               )
           }
       }
    }

    private fun selectTab(position: Int) {
        when (position) {
            0 -> {
                // For example, 12.345 gives "12.35", using the default locale's format. A null
                // total shows "0.0".
                val balance = if (cart.totalUserLots != null)
                    String.format("%.2f", cart.totalUserLots)
                else
                    "0.0"

                with(toolbarBuilder) {
                    enableToolbarButtonBack(false)
                    updateToolbarTitle("${getString(R.string.prize_lots)} $balance")
                    enableShadowAppbar(false)
                }
            }
            1 -> {
                with(toolbarBuilder) {
                    enableToolbarButtonBack(false)
                    enableShadowAppbar(true)
                    updateToolbarTitle(getString(R.string.order_history))
                }
            }
            2 -> {
                with(toolbarBuilder) {
                    enableToolbarButtonBack(false)
                    enableShadowAppbar(true)
                    updateToolbarTitle(getString(R.string.cart))
                }
                // The cart icon turns black only while selected; unselectTab restores the grey
                // tint.
                requireView().findViewById<TabLayout>(R.id.tlShopMenu).getTabAt(2)?.customView?.findViewById<ImageView>(R.id.ivIconItem)?.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.black_default), PorterDuff.Mode.SRC_IN
                )
            }
            else -> {}
        }
    }

    /**
     * The preloader is shown on subscribe and hidden on terminate, so it also clears after an
     * error. On success the response drives the goods list, the badge, the analytics event (goodId
     * or 0), the products page and a message with the product name, or "" if the name is null.
     */
    override fun addToCart(selectProduct: SelectProduct) {
        baseApi
            .addToCart(selectProduct)
            .doOnTerminate {
                onVisiblePreloader(false)
            }
            .doOnSubscribe {
                onVisiblePreloader(true)
            }
            .subscribe({
                // The list is cleared and refilled rather than replaced, so the cart keeps the
                // same list instance.
                cart.goods.clear()
                cart.goods.addAll(it.goods)
                updateCounter()
                AnalyticsUtils.trackCommonEvent("add_to_cart", HashMap(hashMapOf("account_id" to (selectProduct.goodId ?: 0))))
                (childFragmentManager.fragments.firstOrNull { it is ProductsShopFragment} as? ProductsShopFragment)
                    ?.updateProducts(it)
                showBanner(selectProduct.name.orEmpty())
            }, this::onError)
    }

    /**
     * Builds the same title as selectTab(0); it runs after the cart loads and whenever the toolbar
     * is refreshed for page 0.
     */
    private fun updateBalance() {
        val balance = if (cart.totalUserLots != null)
            String.format("%.2f", cart.totalUserLots)
        else
            "0.0"

        with(toolbarBuilder) {
            enableToolbarButtonBack(false)
            updateToolbarTitle("${getString(R.string.prize_lots)} $balance")
            enableShadowAppbar(false)

        }
    }

    private fun showBanner(name: String) {
        // No message is shown once the view is gone. The message action jumps to the cart.
        view?.showSnapMessage(name) { goToCart() }
    }

    /**
     * Only page 0 has a title that depends on the loaded balance.
     */
    private fun updateToolbarByPosition(position: Int) {
        when (position) {
            0 -> updateBalance()
        }
    }

    override fun onDestroy() {
        // Empties the shared cart and products state before the base teardown runs.
        cart.clear()
        products.clear()
        super.onDestroy()
    }

    /**
     * Calls requireView, so it must run only while the view exists. The size is read before the
     * local cart below shadows the shared property. With three goods the badge becomes visible and
     * orange, shows a white "3" and plays a 300 ms scale animation. With zero goods it is made
     * INVISIBLE.
     */
    fun updateCounter() {
        val size = cart.goods.size

        val cart = requireView().findViewById<TabLayout>(R.id.tlShopMenu).getTabAt(2)
        if (cart != null) {
            val view = cart.customView
            if (view != null) {
                if (size != 0) {
                    view.findViewById<FrameLayout>(R.id.flCounterOpenDeals)?.visibility = View.VISIBLE

                    view.findViewById<FrameLayout>(R.id.flCounterOpenDeals)?.let {
                        AnimationUtils.loadAnimation(
                            view.context,
                            if (size == 0) R.anim.scale_news_counter_revers else R.anim.scale_news_counter
                        ).apply {
                            duration = 300
                            it.startAnimation(this)
                        }
                    }

                    view.findViewById<FrameLayout>(R.id.flCounterOpenDeals)?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.orange))
                    view.findViewById<TextView>(R.id.tvCounter)?.setTextColor(Color.WHITE)

                    view.findViewById<TextView>(R.id.tvCounter)?.text = size.toString()
                } else {
                    view.findViewById<FrameLayout>(R.id.flCounterOpenDeals)?.visibility = View.INVISIBLE

                }
            }
        }
    }

    override fun goToCart() {
        // isVisible is false while the fragment is hidden or detached. In that case the flag
        // defers the switch to the next onResume.
        if (this.isVisible) {
            requireView().findViewById<ViewPager>(R.id.vpMainShop).currentItem = 2
        }
        else {
            go_to_cart = true
        }
    }

    /**
     * Moves the pager to the products page.
     */
    fun goToCatalog() {
        requireView().findViewById<ViewPager>(R.id.vpMainShop).currentItem = 0
    }
}
