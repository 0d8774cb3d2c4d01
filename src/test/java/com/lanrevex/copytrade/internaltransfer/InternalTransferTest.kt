/*
 * Tests internal transfers from a trading account to the wallet, and the transfer history. The
 * first test picks the EUR account, enters an amount and a PIN, and then meets the confirm screen.
 * Because the account has a bonus, confirming needs the rules screen and the agreement box first.
 * The test then checks the balances on the fake server and the final dialog. The second test pages
 * a 55-entry history, filters it by status and resets it with All. Views are found through the
 * activity, which signInAndOpenWallet sets, so that must run first.
 */
package com.lanrevex.copytrade.internaltransfer

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.click
import com.lanrevex.copytrade.allFragments
import com.lanrevex.copytrade.alice
import com.lanrevex.copytrade.at
import com.lanrevex.copytrade.tagged
import com.lanrevex.copytrade.signIn
import com.lanrevex.copytrade.tapDrawer
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.dialogs.InternalTransferFiltersBottomDialog
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.internaltransfer.BonusRulesFragment
import com.lanrevex.copytrade.screens.internaltransfer.InternalTransferConfirmFragment
import com.lanrevex.copytrade.screens.wallet.WalletFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.api.AccountBonus
import stubs.api.Transfer
import android.os.Looper
import java.time.Duration

/**
 * The 3000dp tall screen lets forms and lists lay out in full, so rows and buttons far down have
 * views to click.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class InternalTransferTest {
    private val host = AppHost()
    /**
     * Set by signInAndOpenWallet; every helper below reads it.
     */
    private lateinit var activity: StartActivity

    @After
    fun tearDown() = host.stop()

    private fun <T : View> find(id: Int): T = activity.findViewById<T>(id)!!
    private fun texts() = AppHost.visibleTexts(activity.window.decorView)
    /**
     * Takes the last fragment of type T in allFragments, the most recently added dialog or screen.
     */
    private inline fun <reified T : Fragment> fragment(): T = activity.allFragments().last { it is T } as T
    /**
     * Takes the last child of the dialog's button row as its OK button.
     */
    private fun okOf(dialog: MainDialog): View =
        dialog.requireView().at<LinearLayout>(R.id.llButtonsContainer).let { it.getChildAt(it.childCount - 1) }

    private fun signInAndOpenWallet() {
        activity = host.signIn()
        host.tapDrawer(activity, R.id.menu_wallet)
    }

    @Test
    fun transferFromThePickedAccountWithPinHelpAndTheBonusRules() {
        // Gives the EUR account the bonus with id 902, which the confirm screen must list later.
        host.alice.accounts.first { it.accountNumber == 4001002 }.bonuses.add(AccountBonus(902, 20.0, 10))
        signInAndOpenWallet()
        host.click(find<View>(R.id.flInternalTransfer))
        // The transfer form shows 1500.00 before anything is entered; it is the base of the 1608
        // wallet check below.
        assertTrue(texts().toString(), texts().any { it.contains("1500.00") })

        // The end icon of the PIN field opens a help dialog, which is closed by its OK button.
        host.click(find<TextInputLayout>(R.id.input_layout_pin_code).at<View>(com.google.android.material.R.id.text_input_end_icon))
        val help = fragment<MainDialog>()
        assertTrue(AppHost.visibleTexts(help.requireView()).contains(activity.getString(R.string.pin_code_help_body)))
        host.click(okOf(help))

        // Pick the second account, the EUR one, in the drop-down.
        val from = find<AutoCompleteTextView>(R.id.spinner_accounts_from)
        from.showDropDown()
        host.idle()
        // Reads AutoCompleteTextView's private mPopup field by reflection to reach the drop-down's
        // list.
        val popup = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(from) as ListPopupWindow
        val rows = popup.listView!!
        // Uses the laid-out row if one exists, else builds row 1 from the adapter; either way,
        // position 1 is the EUR account.
        rows.performItemClick(rows.getChildAt(1) ?: rows.adapter.getView(1, null, rows), 1, rows.adapter.getItemId(1))
        host.idle()
        assertTrue(from.text.toString(), from.text.contains("4001002"))

        val amount = find<EditText>(R.id.edit_text_amount)
        // Focus comes first, so the amount field's formatting applies to the entered text and
        // shows it as "€ 100".
        amount.requestFocus()
        amount.setText("100")
        find<EditText>(R.id.edit_text_pin_code).setText("1234")
        assertEquals("€ 100", amount.text.toString())
        host.click(find<View>(R.id.button_submit))

        // The picked account's bonus is cancelled by the transfer: the rules, then the agreement.
        assertTrue(activity.allFragments().any { it is InternalTransferConfirmFragment && it.isVisible })
        // The confirm screen shows the 100 EUR sent, the 108 USD credited, and bonus 902.
        assertTrue(texts().toString(), texts().containsAll(listOf("€ 100.00", "$ 108.00", "902")))
        val confirm = find<View>(R.id.button_confirm)
        // Confirm stays disabled until the agreement box is ticked.
        assertFalse(confirm.isEnabled)
        host.click(find<View>(R.id.text_view_deposit_rules))
        assertTrue(activity.allFragments().any { it is BonusRulesFragment && it.isVisible })
        // Returns from the rules screen to the confirm screen.
        activity.supportFragmentManager.popBackStackImmediate()
        host.idle()
        host.click(find<CheckBox>(R.id.check_box_agreement))
        assertTrue(find<View>(R.id.button_confirm).isEnabled)
        host.click(find<View>(R.id.button_confirm))

        // Worked check: the wallet goes from the 1500 shown on the form to 1608, which is 1500
        // plus the 108 credited.
        assertEquals(300.0, host.alice.accounts.first { it.accountNumber == 4001002 }.balance, 0.001)
        assertEquals(1200.0, host.alice.accounts.first { it.accountNumber == 5001001 }.balance, 0.001)
        assertEquals(1608.0, host.alice.wallet.balance, 0.001)
        val done = fragment<MainDialog>()
        assertTrue(AppHost.visibleTexts(done.requireView()).contains("100.00 EUR moved to your wallet"))
        host.click(okOf(done))
        assertTrue(activity.allFragments().any { it is WalletFragment && it.isVisible })
    }

    @Test
    fun theTransferHistoryFiltersByStatusAndLoadsTheNextPageAtTheEnd() {
        (1..55).forEach { host.alice.transfers.add(Transfer(800L + it, 5001001, it.toDouble(), "USD", it.toDouble(),
            if (it == 3) "pending" else "complete", 1716400000L + it, 1716400000L + it)) }
        signInAndOpenWallet()
        host.click(find<View>(R.id.flInternalHistory))
        val list = find<RecyclerView>(R.id.recycler_view_history)
        // The first page holds 50 transfers.
        assertEquals(50, list.adapter!!.itemCount)

        // At the end of the list the next page comes.
        list.scrollToPosition(49)
        host.idle()
        // A long smooth scroll past the end, with the main looper advanced in ten 200 ms steps,
        // lets the scroll run and load the next page.
        list.smoothScrollBy(0, 10000)
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }
        host.idle()
        assertEquals(56, list.adapter!!.itemCount)

        host.click(find<View>(R.id.fab_filters))
        val filters = fragment<InternalTransferFiltersBottomDialog>().requireView().at<RecyclerView>(R.id.recycler_view_filters)
        // Filter rows are found by their status label, not by position.
        val pending = (0 until filters.childCount).map { filters.getChildAt(it) }
            .first { it.at<TextView>(R.id.text_view_status).text == "Pending" }
        host.click(pending)
        // The Pending filter leaves only transfer 803, whose details the next click opens.
        assertEquals(1, list.adapter!!.itemCount)
        host.click(list.getChildAt(0))
        assertTrue(texts().toString(), texts().containsAll(listOf("803", "Pending")))

        // "All" brings every transfer back, from the first page.
        host.click(find<View>(R.id.fab_filters))
        val all = fragment<InternalTransferFiltersBottomDialog>().requireView().at<RecyclerView>(R.id.recycler_view_filters)
        host.click((0 until all.childCount).map { all.getChildAt(it) }.first { it.at<TextView>(R.id.text_view_status).text == "All" })
        // All reloads from the first page, so the count is back to 50, not 56.
        assertEquals(50, list.adapter!!.itemCount)
    }
}
