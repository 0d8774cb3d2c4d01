/*
 * Exercises the wallet's history tab against the host's server. The tests list the user's requests
 * and filter them through the sort sheet. They also expand a row, open its details, cancel a
 * pending request and use the Telegram button on a withdrawal row. A withdrawal with id 505 is
 * added to the server's records before sign-in, so the list starts with it. Rows are read from the
 * RecyclerView's laid-out children by their request id text, which is why the tall screen is
 * configured.
 */
package com.lanrevex.copytrade.payments

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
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
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.dialogs.SortTransactionBottomDialog
import com.lanrevex.copytrade.screens.payments.history.TransactionHistoryAboutFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.api.PaymentRequest

// A tall screen, so the list lays out every row.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class HistoryTest {
    private val host = AppHost()
    private lateinit var activity: StartActivity

    @After
    fun tearDown() = host.stop()

    private fun <T : View> find(id: Int): T = activity.findViewById<T>(id)!!
    /**
     * Takes the last fragment of type T, so with several instances the most recently added one
     * wins; with none, last throws.
     */
    private inline fun <reified T : Fragment> fragment(): T = activity.allFragments().last { it is T } as T
    private fun list() = find<RecyclerView>(R.id.rcDepList)
    /**
     * Only laid-out children count, so a row outside the screen would be missing from ids and row.
     */
    private fun rows() = (0 until list().childCount).map { list().getChildAt(it) }
    private fun ids() = rows().map { it.at<TextView>(R.id.tvRequestId).text.toString() }
    private fun row(id: String) = rows().first { it.at<TextView>(R.id.tvRequestId).text == id }

    private fun signInAndOpenTheHistoryTab() {
        activity = host.signIn()
        host.tapDrawer(activity, R.id.menu_wallet)
        find<TabLayout>(R.id.tab_wallet).getTabAt(1)!!.select()
        host.idle()
    }

    /**
     * Opens the filter sheet, expands the section with opener, taps the radio button with this tag
     * inside group and applies; a second call narrows the first.
     */
    private fun filter(group: Int, opener: Int, tag: String) {
        host.click(find<View>(R.id.btnFilter))
        val sheet = fragment<SortTransactionBottomDialog>().requireView()
        host.click(sheet.at<LinearLayout>(opener))
        host.click(sheet.at<View>(group).tagged<RadioButton>(tag))
        host.click(sheet.at<View>(R.id.flApplyBtn))
    }

    private fun signInWithAPendingWithdrawal() {
        // Added before sign-in, so the list's first load already holds it.
        host.alice.requests.add(PaymentRequest(
            id = 505, type = "withdraw", status = "pending", paysystemCode = "incs4", paysystemName = "Cash by courier",
            amount = 50.0, currency = "USD", created = 1717100000))
        signInAndOpenTheHistoryTab()
    }

    /** Confirms the cancel dialog of the row's request. */
    private fun cancel(id: String) {
        host.click(row(id))
        // The row is tapped first to expand it, and the cancel button is read from the row after
        // that tap.
        host.click(row(id).at<View>(R.id.btnDepCancel))
        val dialog = fragment<MainDialog>().requireView().at<LinearLayout>(R.id.llButtonsContainer)
        // The last button in the dialog's container is taken as the confirming one.
        host.click(dialog.getChildAt(dialog.childCount - 1))
    }

    @Test
    fun aCancelledWithdrawalShowsItsNewStateInTheList() {
        signInWithAPendingWithdrawal()
        cancel("W505")
        assertEquals("canceled", host.alice.requests.first { it.id == 505 }.status)
        assertEquals(View.GONE, row("W505").at<View>(R.id.btnDepCancel).visibility)
    }

    @Test
    fun filterExpandOpenDetailsCancelAPendingDepositAndAskTelegramAboutIndiaCash() {
        signInWithAPendingWithdrawal()
        // All five requests in the expected order, the added withdrawal first.
        assertEquals(listOf("W505", "D502", "CT504", "W503", "D501"), ids())

        filter(R.id.rgSortTypeDialog, R.id.llSelectType, "deposit")
        // Type deposit leaves D502 and D501; adding status pending leaves only D502.
        assertEquals(listOf("D502", "D501"), ids())
        filter(R.id.rgSortStatusDialog, R.id.llSelectStatus, "pending")
        assertEquals(listOf("D502"), ids())

        // A tap expands the row; a tap on its details opens the request's details screen.
        host.click(row("D502"))
        val details = row("D502").at<View>(R.id.llActivityInd)
        assertTrue(details.isShown)
        assertTrue(AppHost.visibleTexts(details).toString(), "Local bank transfer" in AppHost.visibleTexts(details))
        host.click(details)
        assertTrue(activity.allFragments().any { it is TransactionHistoryAboutFragment && it.isVisible })
        // Back from the details screen, then the history tab is selected again before rows are
        // read.
        activity.supportFragmentManager.popBackStackImmediate()
        host.idle()
        find<TabLayout>(R.id.tab_wallet).getTabAt(1)!!.select()
        host.idle()

        // Cancel the pending deposit: the server marks it cancelled and the list reloads unfiltered.
        cancel("D502")
        assertEquals("canceled", host.alice.requests.first { it.id == 502 }.status)
        // All five rows are back after the cancel, so the earlier filters no longer apply.
        assertEquals(5, ids().size)

        // India-cash rows offer the payout bot on Telegram.
        host.click(row("W505"))
        assertTrue(row("W505").at<View>(R.id.btnTelegram).isShown)
        // W503, another withdrawal, keeps the button hidden; W505 is the one added here with code
        // incs4.
        assertTrue(!row("W503").at<View>(R.id.btnTelegram).isShown)
        host.click(row("W505").at<View>(R.id.btnTelegram))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The button starts a VIEW intent whose URI host is t.me.
        assertEquals("t.me", intent.data!!.host)
    }
}
