/*
 * A bottom sheet that builds a SelectProduct for one Products item, first from a print choice and
 * then from a size choice, and hands it to the parent BaseShopFragment's addToCart. The product
 * comes from argumentObject, and argumentObject2 picks the first screen: null starts at the print
 * step, "guide" opens only the size guide. All three panels live in one inflated layout and are
 * switched by toggling visibility. myProduct collects the choices across steps, and
 * lastRadioButton keeps at most one size checked.
 */
package com.lanrevex.copytrade.screens.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.SelectProduct
import com.lanrevex.copytrade.model.shop.Products
import com.lanrevex.copytrade.screens.base.BaseBottomSheepDialog
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.withNeedDomain
import com.squareup.picasso.Picasso

class SelectPrintSizeBottomDialog: BaseBottomSheepDialog() {

    /**
     * The size button checked most recently, unchecked when another is checked so only one size
     * stays selected.
     */
    private var lastRadioButton: CompoundButton? = null
    private val myProduct = SelectProduct()
    /**
     * Resolves to null when the argument is missing or is not a Products.
     */
    private val item by lazy { argumentObject as? Products }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_choose_print, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (item == null)
            dismiss()

        myProduct.goodId = item?.id
        // Calling toString() on a null title stores the text "null", not null.
        myProduct.name = item?.shopTitle.toString()

        // Если у продукта нет опций, сразу добавляем его в корзину
        if (item != null && item?.options.isNullOrEmpty()) {
            (parentFragment as? BaseShopFragment)?.addToCart(myProduct)
            dismiss()
            return
        }

        // Any value other than null or "guide" leaves every panel uninitialised.
        when(argumentObject2) {
            null -> {
                AnalyticsUtils.trackCommonEvent("af_content_view", hashMapOf(("af_content_type" to "shop_product_size")))
               initSelectPrintLayout()
            }
            "guide" -> {
                AnalyticsUtils.trackCommonEvent("af_content_view", hashMapOf(("af_content_type" to "shop_product_size_guide")))
                // No size step sits behind the guide here, so its back button is hidden along with
                // the print group.
                requireView().findViewById<View>(R.id.llSizeGuide).findViewById<ImageButton>(R.id.btnBackSize)?.visibility = View.GONE
                requireView().findViewById<Group>(R.id.llRootDialog).visibility = View.GONE
                initSizeGuideLayout()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomDialogCornerRadius)
    }

    private fun initSelectPrintLayout() {
        // The string resource is used as a format pattern with the title as its argument; a null
        // activity turns the pattern into "null".
        requireView().findViewById<TextView>(R.id.tvTitlePrint).text = (activity?.getString(R.string.choose_print)).toString().format(item?.shopTitle)
        requireView().findViewById<ViewPager>(R.id.vpImages).adapter = ImageAdapter(item)

        requireView().findViewById<MaterialButton>(R.id.btnConfirmPrint).setOnClickListener {
            // With no selection, toString() on the null item stores "null".
            myProduct.selectedOptions.print_text = requireView().findViewById<Spinner>(R.id.spSelectPrint)?.selectedItem.toString()
            initSelectSizeLayout()
        }

        // Print values come from the second option (index 1), so a product with just one option
        // skips straight to sizes.
        val orderString = item?.options?.getOrNull(1)?.values
        if (orderString == null) {
            initSelectSizeLayout()
            return
        }
        requireView().findViewById<Spinner>(R.id.spSelectPrint).apply {

            adapter = ArrayAdapter(requireContext(), R.layout.item_spinner, orderString)

            (adapter as ArrayAdapter<*>).setDropDownViewResource(R.layout.item_dropdown_spinner)
            background = ContextCompat.getDrawable(context, R.drawable.spinner_background_with_arrow)
        }

        // Confirm is enabled only once the spinner has values to choose from.
        requireView().findViewById<MaterialButton>(R.id.btnConfirmPrint).isEnabled = true

        requireView().findViewById<ImageButton>(R.id.btnLeft).setOnClickListener {
            // ViewPager clamps the index to its page range, so pressing an arrow at either end
            // leaves the page unchanged.
            requireView().findViewById<ViewPager>(R.id.vpImages).currentItem -= 1
        }

        requireView().findViewById<ImageButton>(R.id.btnRight).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.vpImages).currentItem += 1
        }

        requireView().findViewById<ViewPager>(R.id.vpImages).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // This fires only on page changes, not for the first page shown, so the arrows keep
            // their layout state until the first swipe.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<ViewPager>(R.id.vpImages).let { vpImages ->
                    when(position) {
                        0 -> {
                            disableBtn(0)
                        }
                        (vpImages.adapter?.count ?: 0) - 1 -> {
                            disableBtn(1)
                        }
                        else -> {
                            enableButtons()
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun initSelectSizeLayout() {
        // Confirm stays disabled until a size is checked.
        requireView().findViewById<MaterialButton>(R.id.btnConfirmSize).isEnabled = false

        requireView().findViewById<Group>(R.id.llRootDialog).visibility = View.GONE
        requireView().findViewById<View>(R.id.llSelectSize).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvTitleSelectSize).text = (activity?.getString(R.string.choose_size)).toString().format(item?.shopTitle)
        requireView().findViewById<TextView>(R.id.tvTitleSizeGuide)?.setOnClickListener {
            initSizeGuideLayout()
        }
        requireView().findViewById<MaterialButton>(R.id.btnConfirmSize).setOnClickListener {
            (parentFragment as? BaseShopFragment)?.addToCart(myProduct)
            dismiss()
        }

        // Sizes come from the first option only when sizeOption is set; options is non-empty here
        // because the empty case already returned in onViewCreated.
        item?.options?.get(0)?.takeIf { it.sizeOption }?.let {
            for (i in 0 until (it.values.size)) {
                // Each value fills the prebuilt child at the same index; values beyond the child
                // count are dropped, since getChildAt returns null.
                requireView().findViewById<LinearLayout>(R.id.llSizeContainer)?.getChildAt(i)?.let { root ->
                    root.visibility = View.VISIBLE
                    root.findViewWithTag<TextView>("text")?.text = it.values[i]
                    // A tap anywhere on the row is forwarded to its radio button.
                    root.findViewWithTag<FrameLayout>("root")?.setOnClickListener {
                        root.findViewWithTag<AppCompatRadioButton>("btn")?.performClick()
                    }

                   root.findViewWithTag<AppCompatRadioButton>("btn")?.apply {
                       // Checking B after A unchecks A, which reruns this listener for A; then B's
                       // call sets lastRadioButton to B and overwrites the size with B's text, so
                       // B wins.
                       setOnCheckedChangeListener { btn, _ ->
                           lastRadioButton?.isChecked = false
                           lastRadioButton = btn
                           requireView().findViewById<MaterialButton>(R.id.btnConfirmSize).isEnabled = true
                           // The size text is read from the first child of the button's parent, so
                           // the row's TextView must sit at index 0.
                           myProduct.selectedOptions.size = ((btn.parent as? ViewGroup)?.getChildAt(0) as? TextView)?.text.toString()
                       }
                   }

                }
            }
        }
    }

    private fun initSizeGuideLayout() {
        requireView().findViewById<View>(R.id.llSelectSize).visibility = View.GONE
        requireView().findViewById<View>(R.id.llSizeGuide).visibility = View.VISIBLE
        // INVISIBLE keeps the print button's space in the layout.
        requireView().findViewById<MaterialButton>(R.id.btnConfirmPrint).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.llSizeGuide).findViewById<ImageButton>(R.id.btnBackSize)?.let {
            // Going back restores the size panel and both confirm buttons.
            it.setOnClickListener {
                requireView().findViewById<View>(R.id.llSizeGuide).visibility = View.GONE
                requireView().findViewById<MaterialButton>(R.id.btnConfirmSize).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.llSelectSize).visibility = View.VISIBLE
                requireView().findViewById<MaterialButton>(R.id.btnConfirmPrint).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Pages through item.images and loads each detailsImage into a freshly inflated ImageView with
     * Picasso.
     */
    @Suppress("DEPRECATION")
    inner class ImageAdapter(var item: Products?) : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(container.context).inflate(R.layout.item_product_select_print, container, false)


            val orderString = item?.options?.getOrNull(1)

            Picasso.get().load(item?.images?.get(position)?.detailsImage?.withNeedDomain()).into(
                view.findViewById<ImageView>(R.id.ivPhoto)
            )

            // The same view is added and returned, so isViewFromObject can match it by identity
            // and destroyItem can remove it.
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * No product or no images gives zero pages.
         */
        override fun getCount(): Int = item?.images?.size ?: 0

        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj;
    }


    /**
     * typeButton 0 means the first page: the left arrow becomes unclickable and dims to 0.3 alpha
     * while the right is restored; any other value does the mirror.
     */
    internal fun disableBtn(typeButton: Int) {
        if (typeButton == 0) {
            requireView().findViewById<ImageButton>(R.id.btnLeft).isClickable = false
            requireView().findViewById<ImageButton>(R.id.btnLeft).animate().alpha(0.3f).start()

            requireView().findViewById<ImageButton>(R.id.btnRight).isClickable = true
            requireView().findViewById<ImageButton>(R.id.btnRight).animate().alpha(1f).start()
        } else {
            requireView().findViewById<ImageButton>(R.id.btnLeft).isClickable = true
            requireView().findViewById<ImageButton>(R.id.btnLeft).animate().alpha(1f).start()

            requireView().findViewById<ImageButton>(R.id.btnRight).isClickable = false
            requireView().findViewById<ImageButton>(R.id.btnRight).animate().alpha(0.3f).start()
        }
    }

    /**
     * Used for middle pages, where both directions are possible.
     */
    internal fun enableButtons() {
        requireView().findViewById<ImageButton>(R.id.btnLeft).isClickable = true
        requireView().findViewById<ImageButton>(R.id.btnLeft).animate().alpha(1f).start()

        requireView().findViewById<ImageButton>(R.id.btnRight).isClickable = true
        requireView().findViewById<ImageButton>(R.id.btnRight).animate().alpha(1f).start()
    }
}
