/*
 * Runs two withdrawals from the wallet against the host's server. The first starts from a saved
 * template and has the server reject an emptied field. It refills the field from the saved-account
 * sheet, confirms, and checks the pending request, the balance drop and the history entry. The
 * second lets the balance fall below the amount between the form and the confirm step, and expects
 * a failure dialog with nothing recorded. Fields of the withdrawal form are found by their tags
 * inside llWithdrawalFields, and every tap goes through host.click.
 */
package com.lanrevex.copytrade.payments

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.click
import com.lanrevex.copytrade.alice
import com.lanrevex.copytrade.at
import com.lanrevex.copytrade.tagged
import com.lanrevex.copytrade.signIn
import com.lanrevex.copytrade.tapDrawer
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.payments.dialogs.PaymentAccountsBottomDialog
import com.lanrevex.copytrade.screens.payments.withdrawal.WithdrawalConfirmFragment
import com.lanrevex.copytrade.screens.payments.withdrawal.WithdrawalDetailsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WithdrawTest {
    private val host = AppHost()
    private lateinit var activity: StartActivity

    @After
    fun tearDown() = host.stop()

    private fun <T : View> find(id: Int): T = activity.findViewById<T>(id)!!
    /**
     * Every visible text under the activity's decor view, gathered fresh on each call.
     */
    private fun texts() = AppHost.visibleTexts(activity.window.decorView)
    private fun shown() = AppHost.shownFragments(activity)
    /**
     * find throws if llWithdrawalFields is not on screen; the tag names the field, such as iban or
     * account.
     */
    private fun field(tag: String): TextInputLayout = find<View>(R.id.llWithdrawalFields).tagged<TextInputLayout>(tag)

    private fun signInAndOpenWallet() {
        activity = host.signIn()
        host.tapDrawer(activity, R.id.menu_wallet)
    }

    @Test
    fun withdrawFromASavedTemplateFixAFieldPickTheAccountConfirmAndSeeItInTheHistory() {
        signInAndOpenWallet()
        host.click(find<View>(R.id.btnActionWithdrawal))
        assertTrue(texts().toString(), texts().containsAll(listOf("Bank transfer", "Neteller", "Bank A")))

        // The saved template opens the bank form filled from that account.
        host.click(find<RecyclerView>(R.id.rcPaymentTemplates).getChildAt(0))
        assertTrue(shown().toString(), WithdrawalDetailsFragment::class.java.simpleName in shown())
        assertEquals("Bank A, DE89 **** 3000", find<TextView>(R.id.paymentAccountsText).text.toString())
        assertEquals("DE89370400440532013000", field("iban").editText!!.text.toString())
        assertEquals("Bank A", (find<View>(R.id.llWithdrawalFields).tagged<AutoCompleteTextView>("bankId")).text.toString())

        // An emptied field gets the server's error under it.
        field("iban").editText!!.setText("")
        // Amount and pin are valid, so iban is the only field left empty when the request is sent.
        find<EditText>(R.id.etWithdrawalAmount).setText("100")
        find<EditText>(R.id.etWithdrawalPincode).setText("1234")
        host.click(find<View>(R.id.btnWithdrowalRequest))
        assertEquals("This field is required", field("iban").error.toString())

        // Picking the saved account refills the form.
        host.click(find<View>(R.id.paymentAccountsText))
        // The accounts sheet lives in the details fragment's child fragment manager, so it is
        // looked up there, not in the activity's.
        val dialog = activity.supportFragmentManager.fragments.first { it is WithdrawalDetailsFragment }
            .childFragmentManager.fragments.first { it is PaymentAccountsBottomDialog } as PaymentAccountsBottomDialog
        host.click(dialog.requireView().at<RecyclerView>(R.id.paymentAccountsView).getChildAt(0).at<View>(R.id.container))
        assertEquals("DE89370400440532013000", field("iban").editText!!.text.toString())

        host.click(find<View>(R.id.btnWithdrowalRequest))
        assertTrue(shown().toString(), WithdrawalConfirmFragment::class.java.simpleName in shown())
        // The confirm screen shows the amount with two decimals and its currency, the method and
        // the full IBAN.
        assertTrue(texts().toString(), texts().containsAll(listOf("100.00 USD", "Bank transfer", "DE89370400440532013000")))

        host.click(find<View>(R.id.btnWithdrawalConfirm))
        val request = host.alice.requests.last()
        assertEquals(listOf("withdraw", "pending", "bank"), listOf(request.type, request.status, request.paysystemCode))
        // The balance drops as soon as the request is made, while it is still pending: 1500 - 100
        // = 1400.
        assertEquals(1400.0, host.alice.wallet.balance, 0.001)
        // The wallet opens on its history tab with the new request.
        assertTrue(texts().toString(), "W${request.id}" in texts())
    }

    @Test
    fun aPlainMethodWhoseConfirmTheServerRefusesShowsTheFailureDialogAndTakesNothing() {
        signInAndOpenWallet()
        host.click(find<View>(R.id.btnActionWithdrawal))
        val list = find<RecyclerView>(R.id.rcPayments)
        host.click((0 until list.childCount).map { list.getChildAt(it) }
            .first { it.at<TextView>(R.id.namePayments).text == "Neteller" }.at<View>(R.id.item))
        field("account").editText!!.setText("alice@example.com")
        find<EditText>(R.id.etWithdrawalAmount).setText("100")
        find<EditText>(R.id.etWithdrawalPincode).setText("1234")
        host.click(find<View>(R.id.btnWithdrowalRequest))
        assertTrue(shown().toString(), WithdrawalConfirmFragment::class.java.simpleName in shown())

        // Meanwhile the wallet has dropped below the amount.
        host.alice.wallet.balance = 50.0
        val before = host.alice.requests.size
        host.click(find<View>(R.id.btnWithdrawalConfirm))
        // The failure dialog is the last MainDialog in the activity's fragment manager.
        val dialog = activity.supportFragmentManager.fragments.last { it is MainDialog } as MainDialog
        assertTrue(AppHost.visibleTexts(dialog.requireView()).contains(activity.getString(R.string.withdraw_failed_title)))
        assertEquals(before, host.alice.requests.size)
        // No request is added and the 50 stays untouched.
        assertEquals(50.0, host.alice.wallet.balance, 0.001)
    }
}
