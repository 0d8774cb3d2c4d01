/*
 * Exercises the shop against the fake server: the catalogue and its star ratings, adding items
 * straight or through a details page with print and size options, removing from the cart, and
 * checking out with a PIN and a shipping address. Each test signs in and opens the shop through
 * openShop, drives views with the host's tap and click helpers, and waits with await for text or
 * fragments to change. The server's state is changed directly before the shop opens and the user's
 * cart, lots and orders are checked afterwards.
 */
package com.lanrevex.copytrade.shop

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.wait
import com.lanrevex.copytrade.click
import com.lanrevex.copytrade.alice
import com.lanrevex.copytrade.at
import com.lanrevex.copytrade.tagged
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.find
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.shop.MainShopFragment
import com.lanrevex.copytrade.screens.shop.SelectPrintSizeBottomDialog
import com.lanrevex.copytrade.screens.shop.confirm.ConfirmShopFragment
import com.lanrevex.copytrade.screens.shop.confirm.ShippingAddressFragment
import com.lanrevex.copytrade.screens.shop.details.DetailsProductShopFragment
import com.lanrevex.copytrade.screens.shop.details.ShopHelpFragment
import com.lanrevex.copytrade.screens.shop.main.CartShopFragment
import com.lanrevex.copytrade.screens.shop.main.HistoryShopFragment
import com.lanrevex.copytrade.screens.shop.main.ProductsShopFragment
import com.lanrevex.copytrade.shows
import com.lanrevex.copytrade.signIn
import com.lanrevex.copytrade.tap
import com.lanrevex.copytrade.tapDrawer
import com.lanrevex.copytrade.textView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.api.CartItem

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    private val host = AppHost()
    /**
     * Set by openShop; every helper below reads views from it.
     */
    private lateinit var activity: StartActivity

    @After
    fun tearDown() = host.stop()

    /**
     * True when textView finds a view with this text anywhere in the window.
     */
    private fun shows(text: String) = activity.window.decorView.textView(text) != null
    /**
     * Used as the failure message, so a failed check lists what was on screen.
     */
    private fun texts() = AppHost.visibleTexts(activity.window.decorView)

    /** Signs in, opens the shop from the drawer and waits for the lots balance. */
    private fun openShop() {
        activity = host.signIn()
        host.tapDrawer(activity, R.id.menu_shop)
        // The shop's load is awaited through the user's lots balance, 40, which the checkout test
        // later sees reduced.
        host.await { shows("Prize lots 40.00") }
        assertTrue(texts().toString(), shows("Prize lots 40.00"))
    }

    private fun productRow(title: String): View {
        val list = activity.requireViewById<RecyclerView>(R.id.rvProducts)
        // Only rows currently laid out are searched; first() fails if none shows the title.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.textView(title) != null }
    }

    /**
     * Counts the stars in a row's rating bar that carry a color filter, that is, the tinted ones.
     */
    private fun tinted(row: View) = row.requireViewById<LinearLayout>(R.id.ratingBar).let { bar ->
        (0 until bar.childCount).count { (bar.getChildAt(it) as ImageView).colorFilter != null }
    }

    @Test
    fun catalogueDetailsAndCart() {
        // Clearing the rating on the server before the shop opens gives a product with no rating.
        host.server.state.products.first { it.shopTitle == "Backpack" }.rating = null
        openShop()
        host.await { shows("Backpack") }
        // Stars: the Mug has 5; the Backpack has no rating, also in a row recycled from the Mug.
        assertEquals(5, tinted(productRow("Mug")))
        assertEquals(0, tinted(productRow("Backpack")))
        val list = activity.requireViewById<RecyclerView>(R.id.rvProducts)
        val mugRow = productRow("Mug")
        // Binding position 2 into the holder that showed the Mug reuses that row; a count of 0
        // means none of the Mug's five tints is left behind.
        list.adapter!!.bindViewHolder(list.getChildViewHolder(mugRow), 2)
        assertEquals(0, tinted(mugRow))

        // The Mug was ordered before: its button only says so. The Backpack has no options: straight to the cart.
        list.adapter!!.notifyDataSetChanged()
        host.idle()
        host.click(productRow("Mug").requireViewById(R.id.btnBuy))
        // The dialog is a child of ProductsShopFragment, so it is looked up in that fragment's
        // child manager.
        assertEquals("Item already ordered", activity.find(ProductsShopFragment::class.java)!!.childFragmentManager.fragments.filterIsInstance<MainDialog>().single().title)
        host.click(productRow("Backpack").requireViewById(R.id.btnBuy))
        host.await { activity.requireViewById<TextView>(R.id.tvCounter).text == "1" }
        // The server cart now holds only the Backpack's id, 3.
        assertEquals(listOf(3), host.alice.cart.map { it.goodId })
        assertEquals("1", activity.requireViewById<TextView>(R.id.tvCounter).text.toString())
        host.wait(500) // the message slides in
        assertTrue(texts().toString(), shows("Backpack added to cart"))

        // The T-shirt's details: the size guide, then print and size, then add.
        host.click(productRow("T-shirt").requireViewById(R.id.ivPhoto))
        val details = activity.find(DetailsProductShopFragment::class.java)!!
        assertTrue(shows("Cotton T-shirt"))
        host.click(activity.requireViewById(R.id.tvDetailsSizeGuide))
        activity.find(SelectPrintSizeBottomDialog::class.java)!!.apply {
            assertEquals(View.VISIBLE, requireView().requireViewById<View>(R.id.llSizeGuide).visibility)
            dismiss()
        }
        host.idle()
        host.click(activity.requireViewById(R.id.tvDetailsSelectSizePrint))
        // last() takes the most recently added sheet in the details fragment's child manager.
        val dialog = details.childFragmentManager.fragments.filterIsInstance<SelectPrintSizeBottomDialog>().last().requireView()
        // Print index 1 and size row 1 are chosen and each is confirmed; the summary then reads
        // "Bear. Size: M", matching the options saved below.
        dialog.requireViewById<Spinner>(R.id.spSelectPrint).setSelection(1)
        host.tap(dialog, R.id.btnConfirmPrint)
        host.click(dialog.requireViewById<LinearLayout>(R.id.llSizeContainer).getChildAt(1))
        host.tap(dialog, R.id.btnConfirmSize)
        assertTrue(shows("Bear. Size: M"))
        host.tap(activity.window.decorView, R.id.btnDetailsConfirm)
        host.await { activity.shows(MainShopFragment::class.java) }
        // The T-shirt is goodId 1, and its cart entry keeps both options as strings.
        assertEquals(mapOf("size" to "M", "print_text" to "Bear"), host.alice.cart.first { it.goodId == 1 }.options)
        // After adding, the shop shows page 2, the cart tab.
        assertEquals(2, activity.requireViewById<ViewPager>(R.id.vpMainShop).currentItem)

        // The cart: remove the backpack.
        val rows = activity.find(CartShopFragment::class.java)!!.requireView().requireViewById<LinearLayout>(R.id.llProductsContainer)
        // Two cart rows: the T-shirt and the Backpack.
        assertEquals(2, rows.childCount)
        host.click((0 until 2).map { rows.getChildAt(it) }.first { it.textView("Backpack") != null }.requireViewById(R.id.btnDelCartProduct))
        host.await { rows.childCount == 1 }
        assertEquals(listOf(1), host.alice.cart.map { it.goodId })
        assertEquals("1", activity.requireViewById<TextView>(R.id.tvCounter).text.toString())
        // With only the T-shirt left, the checkout reads 15 lots.
        assertTrue(shows("Checkout: 15 lots"))
    }

    @Test
    fun checkOutWithPinShipAndSeeTheOrder() {
        // A T-shirt with size M is put in the server cart before the shop loads it.
        host.alice.cart.add(CartItem(1, mutableMapOf("size" to "M")))
        openShop()
        host.click(activity.requireViewById<TabLayout>(R.id.tlShopMenu).getTabAt(2)!!.view)
        val cart = activity.find(CartShopFragment::class.java)!!.requireView()

        // PIN help, then a wrong PIN shows the server's error on the PIN field, then the right one.
        host.click(cart.requireViewById<View>(R.id.tlCartPincode).requireViewById(com.google.android.material.R.id.text_input_end_icon))
        activity.find(MainDialog::class.java)!!.apply { assertEquals("The PIN code was sent to you when you registered.", body) }.dismiss()
        // The confirm checkbox is ticked before checkout is tried.
        host.tap(cart, R.id.cbConfirm)
        cart.requireViewById<EditText>(R.id.etCartPincode).setText("0000")
        host.tap(cart, R.id.btnCheckout)
        val pin = cart.requireViewById<TextInputLayout>(R.id.tlCartPincode)
        // A wrong PIN keeps the flow on the cart and puts the server's message on the PIN field.
        host.await { pin.error != null }
        assertEquals("Wrong PIN", pin.error?.toString())
        cart.requireViewById<EditText>(R.id.etCartPincode).setText("1234")
        host.tap(cart, R.id.btnCheckout)
        // The address fields are found by tag; the street field appearing marks the move to the
        // shipping step.
        host.await { activity.window.decorView.findViewWithTag<EditText>("street") != null }
        assertTrue(activity.shows(ShippingAddressFragment::class.java))

        // The shipping address, then confirm: the lots are spent and the order steps leave the back stack.
        activity.window.decorView.findViewWithTag<EditText>("street")!!.setText("Jalan Sudirman 5")
        host.tap(activity.window.decorView, R.id.btnUse)
        host.await { texts().any { "Jalan Sudirman 5" in it } }
        assertTrue(texts().toString(), activity.shows(ConfirmShopFragment::class.java) && texts().any { "Jalan Sudirman 5" in it })
        host.tap(activity.window.decorView, R.id.btnConfirmShop)
        host.await { host.alice.cart.isEmpty() && activity.shows(MainShopFragment::class.java) }
        // The lots drop from 40 to 25, the T-shirt's 15-lot price.
        assertEquals(25.0, host.alice.lots, 0.001)
        assertEquals(listOf(1), host.alice.orders.last().goodIds)
        // Confirming pops the order steps, leaving no back-stack entries.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)

        // The order history, then the help page.
        host.click(activity.requireViewById<TabLayout>(R.id.tlShopMenu).getTabAt(1)!!.view)
        // The history tab is index 1; the newest order is listed by its server id.
        host.await { shows("Order #${host.alice.orders.last().id}") }
        assertTrue(activity.find(HistoryShopFragment::class.java)!!.requireView().textView("Order #${host.alice.orders.last().id}") != null)
        // The help action is run from the toolbar menu as a tap would.
        activity.requireViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_shop_help, 0)
        host.idle()
        assertTrue(activity.shows(ShopHelpFragment::class.java))
    }
}
