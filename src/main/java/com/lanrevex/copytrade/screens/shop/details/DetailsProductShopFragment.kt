/*
 * Shows one shop product's detail screen with an image pager, title, star rating, price,
 * description and a confirm button. The product is read from argumentObject2; if it is not a
 * Products, transitions are skipped and onViewCreated stops after the analytics event, so the
 * presenter is never attached. Once the presenter receives this fragment, the
 * DetailsProductShopView callbacks below fill the static content and switch the button between
 * add-to-cart, go-to-cart and already-ordered states. Size choice goes through
 * SelectPrintSizeBottomDialog, and addToCart shows the chosen options and rebinds the button to
 * send them to the presenter.
 */
package com.lanrevex.copytrade.screens.shop.details

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.transition.Fade
import androidx.transition.TransitionInflater
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.SelectProduct
import com.lanrevex.copytrade.model.shop.Products
import com.lanrevex.copytrade.screens.shop.BaseShopFragment
import com.lanrevex.copytrade.screens.shop.SelectPrintSizeBottomDialog
import com.lanrevex.copytrade.screens.shop.ShopAreaListener
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.formatPriceNoZeroDecimal
import com.lanrevex.copytrade.utils.withNeedDomain
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import java.util.HashMap

class DetailsProductShopFragment : BaseShopFragment(), DetailsProductShopView {

    private lateinit var listener: ShopAreaListener
    /**
     * layoutId reads this field on every access, so a change made through setLayoutId affects only
     * reads that happen after it.
     */
    private var customLayoutId = R.layout.fragment_details_product_shop
    override val layoutId: Int get() = customLayoutId

    fun setLayoutId(int: Int) {
        customLayoutId = int
    }

    /**
     * Resolved once on first read and then cached; it is null when argumentObject2 is missing or
     * is not a Products, and every method here tolerates that through safe calls.
     */
    private val item: Products? by lazy {
        argumentObject2 as? Products
    }
    /**
     * Built with the cached item on first use; onViewCreated only reaches it when item is
     * non-null, and later click handlers reuse the same instance.
     */
    private val presenter by lazy {
        DetailsProductShopPresenter(item)
    }

    override fun onResume() {
        super.onResume()
        toolbarBuilder.apply {
            enableButtonsToolbar()
            enableToolbarButtonBack(true)
            enableShadowAppbar(false)
            updateToolbarTitle(item?.shopTitle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a product, no shared-element or fade transitions are set.
        item ?: return

        sharedElementEnterTransition = TransitionInflater.from(context)
                .inflateTransition(android.R.transition.move)
        enterTransition = Fade()
        exitTransition = Fade()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val eventValue: HashMap<String, Any> = hashMapOf(
                "af_content_type" to "shop_details",
                "account_id" to (item?.id ?: 0)
        )
        // The event is tracked even when there is no product, in which case account_id is 0;
        // the map is copied before it is passed on.
        AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(eventValue))

        item ?: return
        // The shared-element move transition set in onCreate matches the pager by this name, taken
        // from argumentObject rather than from the product.
        view.findViewById<ViewPager>(R.id.vpImages).transitionName = argumentObject.toString()
        // Attached only after the transition name is set and only for a non-null product.
        presenter.onAttachPresenter(this@DetailsProductShopFragment)
    }

    @SuppressLint("SetTextI18n")
    override fun buildStartLayout() {
        // The adapter is set before the indicator attaches. The !! in the next call throws if the
        // layout has no vpImages.
        view?.findViewById<ViewPager>(R.id.vpImages)
                ?.adapter = ImageAdapter(item)
        view?.findViewById<ScrollingPagerIndicator>(R.id.scrollingPagerIndicator)
                ?.attachToPager(view?.findViewById<ViewPager>(R.id.vpImages)!!)
        view?.findViewById<TextView>(R.id.tvTitleProduct)
                ?.text = item?.detailsTitle
        // Tints the first rating-many child icons orange (none for a missing rating); children
        // that are not ImageView, or indexes past the last child, are skipped.
        for (i in 0 until (item?.rating ?: 0)) {
            (view?.findViewById<LinearLayout>(R.id.llDetailsRatingBar)
                    ?.getChildAt(i) as? ImageView)
                    ?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.orange),
                            PorterDuff.Mode.SRC_IN)
        }
        // The price falls back to 0.0 and is followed by a space and the lots string.
        view?.findViewById<TextView>(R.id.tvDetailsPrice)
                ?.text = "${formatPriceNoZeroDecimal(item?.price ?: 0.0)} " +
                context?.getString(R.string.lots)
        view?.findViewById<TextView>(R.id.tvDetailsDescription)
                ?.text = item?.description.toString()

        view?.findViewById<AppCompatTextView>(R.id.tvDetailsSelectSizePrint)
                ?.setOnClickListener {
                    SelectPrintSizeBottomDialog().apply {
                        addArgument(item!!)
                    }.also {
                        it.show(childFragmentManager, "")
                    }
                }

        view?.findViewById<TextView>(R.id.tvDetailsSizeGuide)
                ?.setOnClickListener {
                    SelectPrintSizeBottomDialog().apply {
                        // The same dialog as the size selector; the extra "guide" argument is the
                        // only difference between the two clicks.
                        addArgument(item!!, "guide")
                    }.also {
                        it.show(childFragmentManager, "")
                    }
                }
    }

    /**
     * The button stays disabled until addToCart re-enables it once the user has picked options.
     */
    override fun buildFullLayout() {
        view?.findViewById<MaterialButton>(R.id.btnDetailsConfirm)
                ?.text = context?.getString(R.string.add_to_cart)
        view?.findViewById<MaterialButton>(R.id.btnDetailsConfirm)
                ?.isEnabled = false
    }

    override fun buildWithoutSelectPrintSizeLayout() {
        view?.findViewById<MaterialButton>(R.id.btnDetailsConfirm)
                ?.isEnabled = true
        // Only goodId is set, because this layout is used when no size or print choice is needed;
        // the click listener captures this one instance.
        val product = SelectProduct().apply {
            goodId = item?.id
        }
        view?.findViewById<MaterialButton>(R.id.btnDetailsConfirm)
                ?.text = context?.getString(R.string.add_to_cart)
        view?.findViewById<ImageView>(R.id.ivArrow1)
                ?.visibility = View.GONE
        view?.findViewById<MaterialButton>(R.id.btnDetailsConfirm)
                ?.setOnClickListener {
                    presenter.addToCart(product)
                }
        // Hides the size guide and size selector rows together with both arrows, leaving only the
        // confirm button.
        view?.findViewById<LinearLayout>(R.id.llDetailsSizeGuide)
                ?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.ivArrow2)
                ?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.llDetailsSelectSizePrint)
                ?.visibility = View.GONE
    }

    /**
     * The size selector is hidden, and the button navigates to the cart instead of adding.
     */
    override fun buildAlreadyInCartLayout() {
        view?.findViewById<ImageView>(R.id.ivArrow1)
                ?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.llDetailsSelectSizePrint)
                ?.visibility = View.GONE
        view?.findViewById<MaterialButton>(R.id.btnDetailsConfirm)
                ?.setOnClickListener {
                    goToCart()
                }
        view?.findViewById<MaterialButton>(R.id.btnDetailsConfirm)
                ?.text = context?.getString(R.string.go_to_cart)
        view?.findViewById<MaterialButton>(R.id.btnDetailsConfirm)
                ?.isEnabled = true
    }

    /**
     * Terminal state: the button shows already-ordered and stays disabled, with no click listener
     * set here.
     */
    override fun buildAlreadyOrderLayout() {
        view?.findViewById<MaterialButton>(R.id.btnDetailsConfirm)
                ?.text = context?.getString(R.string.already_ordered)
        view?.findViewById<ImageView>(R.id.ivArrow1)
                ?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.llDetailsSelectSizePrint)
                ?.visibility = View.GONE
        view?.findViewById<MaterialButton>(R.id.btnDetailsConfirm)
                ?.isEnabled = false
    }

    /**
     * This fragment is popped first, then the cart is opened through the listener set by
     * newInstance. Otherwise the parent fragment or activity is tried in that order, and nothing
     * happens if neither implements ShopAreaListener.
     */
    override fun goToCart() {
        fragmentManager?.popBackStack()
        if (::listener.isInitialized) listener.goToCart()
        else (parentFragment as? ShopAreaListener ?: activity as? ShopAreaListener)?.goToCart()
    }

    override fun addToCart(selectProduct: SelectProduct) {
        // With print_text "Hello" and size "M", the row reads "Hello. Size: M"; without print text
        // it reads just "Size: M".
        val printText = if (selectProduct.selectedOptions.print_text != null)
            "${selectProduct.selectedOptions.print_text}. "
        else ""
        view?.findViewById<AppCompatTextView>(R.id.tvDetailsSelectSizePrint)
                ?.text = printText +
                "${context?.getString(R.string.size)}: ${selectProduct.selectedOptions.size}"
        view?.findViewById<MaterialButton>(R.id.btnDetailsConfirm)
                ?.isEnabled = true
        // Replaces any earlier listener, so the button always sends the most recent selection.
        view?.findViewById<MaterialButton>(R.id.btnDetailsConfirm)
                ?.setOnClickListener {
                    presenter.addToCart(selectProduct)
                }
    }

    /**
     * An inner class so the Picasso callbacks can call the fragment's
     * startPostponedEnterTransition.
     */
    inner class ImageAdapter(var item: Products?) : PagerAdapter() {
        /**
         * instantiateItem returns the inflated page view itself as the key, so identity comparison
         * is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * The page index selects the image; getCount bounds position to the list size, so get
         * stays in range.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(container.context)
                    .inflate(R.layout.item_product_select_print, container, false)
            // The postponed enter transition starts once the image has loaded or failed
            Picasso.get()
                    .load(item?.images?.get(position)?.detailsImage?.withNeedDomain())
                    .into(view.findViewById(R.id.ivPhoto), object : Callback {
                        override fun onSuccess() {
                            startPostponedEnterTransition()
                        }

                        override fun onError(e: Exception?) {
                            startPostponedEnterTransition()
                        }
                    })
            // The page must be added to the container here; destroyItem removes the same view when
            // the pager discards it.
            container.addView(view)
            return view
        }

        /**
         * Zero pages when the product or its image list is null.
         */
        override fun getCount(): Int = item?.images?.size ?: 0
    }

    companion object {
        /**
         * The listener is set only here and is lateinit; a fragment built any other way falls back
         * to its parent fragment or activity as the listener on goToCart.
         */
        fun newInstance(list: ShopAreaListener) =
                DetailsProductShopFragment().apply {
                    // Only this path sets the lateinit listener; goToCart checks isInitialized
                    // before using it.
                    listener = list
                }
    }
}
