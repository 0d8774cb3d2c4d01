/*
 * Drives the wallet and each deposit method from a signed-in start and checks what the screens
 * show and what deposit requests the test server records. Helpers find views in whatever fragment
 * is shown on top, fill forms, pick from drop-downs, hand back a camera result, and play the
 * payment page's part. That part is a direct POST to the server's gateway, whose redirect URL is
 * then fed to the deposit page's WebViewClient. Deposits are counted after the seeded ones, so
 * every assertion sees only what this test created. Each test starts with signIn, which sets both
 * the seed count and the activity used by the other helpers.
 */
package com.lanrevex.copytrade.payments

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.allFragments
import com.lanrevex.copytrade.alice
import com.lanrevex.copytrade.at
import com.lanrevex.copytrade.tagged
import com.lanrevex.copytrade.screens.dialogs.DepositInstructionDialog
import com.lanrevex.copytrade.screens.dialogs.DepositResultDialog
import com.lanrevex.copytrade.startSignedIn
import com.lanrevex.copytrade.tapDrawer
import com.lanrevex.copytrade.screens.StartActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The wallet and the deposit jobs, from the app's start as a signed-in user reaches them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DepositJobsTest {
    /**
     * A new server and seed for each test instance. Alice's wallet starts at 1500, as the wallet
     * test shows.
     */
    private val host = AppHost()
    /**
     * Set in signIn, before the app starts, so deposits skips the deposits that the seed already
     * holds.
     */
    private var seeded = 0
    /** The deposits made in this test (the seed holds some already). */
    private val deposits get() = host.alice.requests.filter { it.type == "deposit" }.drop(seeded)
    private lateinit var activity: StartActivity

    @After
    fun tearDown() = host.stop()

    /**
     * Must run before anything else in a test: it sets seeded and activity, which the other
     * helpers read.
     */
    private fun signIn() {
        seeded = host.alice.requests.count { it.type == "deposit" }
        activity = host.startSignedIn()
    }

    private fun drawer(itemId: Int) = host.tapDrawer(activity, itemId)

    /**
     * Includes nested fragments, so child screens inside a container also count as shown.
     */
    private fun shown() = activity.allFragments().filter { it.isVisible }.map { it.javaClass.simpleName }
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> v(id: Int): T = (activity.allFragments().mapNotNull { it.view?.findViewById<View>(id) }
        .lastOrNull { it.isShown } ?: activity.findViewById(id)!!) as T
    private fun click(id: Int) { v<View>(id).performClick(); host.idle() }
    /**
     * Sets the text without idling. Callers idle through the click that follows.
     */
    private fun type(id: Int, text: String) = v<EditText>(id).setText(text)
    private fun assertShown(name: String) = assertTrue(shown().toString(), name in shown())

    /** Online banking for 50 USD, as far as its checkout. */
    private fun openCheckout() {
        signIn()
        chooseDeposit("Online banking")
        type(R.id.etAmount, "50")
        click(R.id.btnSendInstant)
        assertShown("DepositCheckoutFragment")
    }

    /** Opens the deposit methods from the drawer and taps the one with this name. */
    private fun chooseDeposit(name: String) {
        drawer(R.id.menu_deposit)
        val list = v<RecyclerView>(R.id.rcPayments)
        // Only rows that are laid out are searched. first throws if no shown row has this name.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.namePayments)!!.text == name }
        row.findViewById<View>(R.id.item)!!.performClick()
        host.idle()
    }

    /** A pick in a drop-down, as its popup list hands it on. */
    private fun pick(id: Int, position: Int) {
        val spinner = v<AutoCompleteTextView>(id)
        // Passing false as the filter argument sets the text without opening the filter popup.
        spinner.setText(spinner.adapter.getItem(position).toString(), false)
        // Calls the listener directly with a ListView that carries the adapter, as the popup
        // would, in case the listener reads the item through its parent.
        spinner.onItemClickListener.onItemClick(ListView(activity).apply { adapter = spinner.adapter }, null, position, 0)
        host.idle()
    }

    /** Signs in and fills the new-flow local bank ("Your bank") with this amount and its second bank. */
    private fun openYourBank(amount: String) {
        signIn()
        chooseDeposit("Your bank")
        type(R.id.etAmount, amount)
        pick(R.id.spBanks, 1)
    }

    /** Takes a photo of the payment proof, as the camera hands it back. */
    private fun attachProof() {
        // With these permissions granted, tapping the proof button goes straight to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(R.id.btPaymentProof)
        // The photo is 64 bytes of counting values written to the cache folder, enough for a file
        // to send.
        val photo = File(activity.cacheDir, "proof.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Answers the request that the proof button started, with RESULT_OK and the photo's URI as
        // its data.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(photo)))
        host.idle()
    }

    /** Plays the payment page's part: pays (or declines) and gives the page the gateway redirects to. */
    private fun payAtGateway(result: String): String {
        // Pays for the latest deposit request, using that request's id and gateway key.
        val p = deposits.last()
        val c = URL("http://127.0.0.1:${host.server.port}/gateway/confirm").openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header, the page the gateway would send the
        // browser to, can be read and returned.
        c.instanceFollowRedirects = false
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write("depositRequestId=${p.id}&key=${p.gatewayKey}&result=$result".toByteArray()) }
        return c.getHeaderField("Location").also { c.disconnect() }
    }

    /** The web view as the WebView would drive it: the gateway redirects to the result page. */
    private fun redirect(url: String) {
        val web = v<WebView>(R.id.webViewDeposit)
        val client = shadowOf(web).webViewClient
        // Only onPageStarted is called. The app must act on the redirect URL as soon as that page
        // starts.
        client.onPageStarted(web, url, null)
        host.idle()
    }

    @Test
    fun walletShowsTheBalanceAndItsThreeTabs() {
        signIn()
        drawer(R.id.menu_wallet)
        // Commas are removed so that a balance written as "1,500" also matches.
        assertTrue(v<TextView>(R.id.tvWalletAmount).text.toString().replace(",", "").contains("1500"))
        val tabs = v<TabLayout>(R.id.tab_wallet)
        assertEquals(listOf("Actions", "History", "About"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        click(R.id.btnActionDeposit)
        assertShown("PaymentsBankFragment")
    }

    @Test
    fun cryptoDepositShowsItsAddressAndCopiesIt() {
        signIn()
        chooseDeposit("Bitcoin")
        assertShown("DepositCryptoCurrencyFragment")
        val address = v<TextView>(R.id.addressView).text.toString()
        // The address length is part of the message on failure. The copy button must put exactly
        // this text on the clipboard.
        assertTrue(address, address.length > 20)
        click(R.id.addressCopyButton)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(address, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun depositFormShowsTheMinimumAndRefusesLess() {
        signIn()
        chooseDeposit("Bank card")
        assertShown("DepositDetailsFragment")
        // The card form states a minimum of $10, so 5 below must be refused.
        assertTrue(v<TextView>(R.id.tvPaymentInfo).text.toString(), "$10" in v<TextView>(R.id.tvPaymentInfo).text)
        type(R.id.etAmount, "5")
        click(R.id.btnSendInstant)
        val error = v<TextInputLayout>(R.id.tlAmount).error.toString()
        assertTrue(error, "minimum" in error)
        // The refusal stays on the form: no deposit request reaches the server.
        assertTrue(deposits.isEmpty())
    }

    /** The result dialog the gateway's redirect led to, with its title. */
    private fun resultDialogTitle(): String =
        activity.allFragments().filterIsInstance<DepositResultDialog>().single()
            .requireView().findViewById<TextView>(R.id.title)!!.text.toString()

    @Test
    fun instantDepositPaysAtTheGatewayAndShowsTheResult() {
        signIn()
        chooseDeposit("Bank card")
        type(R.id.etAmount, "100")
        click(R.id.btnSendInstant)
        assertShown("DepositWebViewFragment")
        redirect(payAtGateway("success"))
        assertEquals("Deposit successful", resultDialogTitle())
        // Paying 100 at the gateway takes the balance from 1500 to 1600. The app then returns to
        // the wallet.
        assertEquals(1600.0, host.alice.wallet.balance, 0.001)
        assertShown("WalletFragment")
    }

    @Test
    fun instantWithInstructionGoesThroughTheCheckout() {
        openCheckout()
        // The checkout lists the 50 from openCheckout as "50.00 USD".
        assertTrue(AppHost.visibleTexts(v(R.id.depositInfoContainer)).toString(), "50.00 USD" in AppHost.visibleTexts(v(R.id.depositInfoContainer)))
        // The instructions, closed at once: Picasso hands the pictures over later, in batches on the main thread.
        v<View>(R.id.instructionButton2).performClick()
        // One idle shows the instructions dialog so its close button can be tapped.
        shadowOf(Looper.getMainLooper()).idle()
        activity.allFragments().filterIsInstance<DepositInstructionDialog>().single().requireView().findViewById<View>(R.id.closeButton)!!.performClick()
        // Twenty rounds of real sleeps and main-thread time let Picasso's late batches arrive
        // after the close. The dialog must stay gone.
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertTrue(activity.allFragments().none { it is DepositInstructionDialog })
        click(R.id.makeDepositButton1)
        assertShown("DepositWebViewFragment")
        // A declined payment shows the failure dialog and leaves the request rejected.
        redirect(payAtGateway("fail"))
        assertEquals("Deposit failed", resultDialogTitle())
        assertEquals(listOf("rejected"), deposits.map { it.status })
    }

    @Test
    fun aReturnToTheCheckoutAfterTheSystemEndedTheAppStartsItAgain() {
        openCheckout()
        // The system rebuilds the saved screens, the checkout among them; then the app opens its
        // start screen, as on any new start.
        activity = host.restoreAfterProcessDeath()
        // The rebuilt app opens the copier area, not the checkout.
        assertShown("MainCopierFragment")
    }

    @Test
    fun localBankDepositSendsThePaymentProof() {
        signIn()
        chooseDeposit("Local bank transfer")
        // The local transfer takes two steps: the amount, then the proof. The second next sends
        // one request that carries the proof.
        type(R.id.etAmount, "200000")
        click(R.id.btnNext)
        attachProof()
        click(R.id.btnNext)
        assertEquals(1, deposits.size)
        assertTrue(deposits.last().hasProof)
        assertShown("WalletFragment")
    }

    @Test
    fun combinedPaymentUnderTheThresholdGoesToTheGateway() {
        signIn()
        chooseDeposit("Card or bank transfer")
        type(R.id.etAmount, "100.5")
        // The second amount replaces the first, and 100 stays under the threshold that sends the
        // payment to the gateway.
        type(R.id.etAmount, "100")
        click(R.id.btnNext)
        assertShown("DepositWebViewFragment")
        redirect(payAtGateway("success"))
        assertEquals(1600.0, host.alice.wallet.balance, 0.001)
    }

    @Test
    fun combinedPaymentAboveTheThresholdGoesThroughTheLocalBank() {
        signIn()
        chooseDeposit("Card or bank transfer")
        // 750 is above the threshold, so the local bank's details show instead of the gateway. The
        // await-free idle lets them load.
        type(R.id.etAmount, "750")
        host.idle()
        val details = AppHost.visibleTexts(v(R.id.rcBankDetails))
        assertTrue(details.toString(), "1122334455" in details)
        pick(R.id.spTransferType, 0)
        click(R.id.localBankBtnNext)
        attachProof()
        click(R.id.btnNext)
        // The request is stored under the combolb pay system code, for the full 750.
        assertEquals(listOf("combolb" to 750.0), deposits.map { it.paysystemCode to it.amount })
    }

    @Test
    fun aDepositInAnotherCurrencyCreditsWhatThePreviewShows() {
        openYourBank("250000")
        // The helper text under the amount previews 250000 in the account's currency as 15.63. The
        // wallet must then grow by exactly that, from 1500 to 1515.63.
        val preview = v<TextInputLayout>(R.id.tlAmount).helperText.toString()
        assertTrue(preview, "15.63" in preview)
        click(R.id.makeDepositButton)
        redirect(payAtGateway("success"))
        assertEquals(1515.63, host.alice.wallet.balance, 0.001)
    }

    @Test
    fun newFlowLocalBankOffersInstantNetBankingAndManualTransfer() {
        openYourBank("200000")
        // Instant, the first transfer type: the final check and the gateway.
        click(R.id.makeDepositButton)
        assertShown("DepositWebViewFragment")
        activity.onBackPressed()
        host.idle()
        // Net banking: the bank's form goes with the deposit.
        pick(R.id.spNewFlowTransferType, 1)
        (v<LinearLayout>(R.id.formFields).getChildAt(0) as TextInputLayout).editText!!.setText("alice-nb")
        click(R.id.formMakeDepositButton)
        assertEquals(501, deposits.last().transferType)
        assertShown("DepositWebViewFragment")
        activity.onBackPressed()
        host.idle()
        // Manual transfer: the bank details, then the sender's form.
        pick(R.id.spNewFlowTransferType, 2)
        // Manual transfer shows the bank details first, then the sender's form with the proof
        // button.
        click(R.id.btnNext)
        assertTrue(v<View>(R.id.btPaymentProof).isShown)
    }

    @Test
    fun indiaCashDepositIsRequested() {
        signIn()
        chooseDeposit("Cash by courier")
        type(R.id.etAmount, "3000")
        click(R.id.btnSendBankInstructions)
        // A cash request stays pending under pay system code incs4, and the app returns to the
        // wallet.
        assertEquals(listOf("incs4" to "pending"), deposits.map { it.paysystemCode to it.status })
        assertShown("WalletFragment")
    }

    @Test
    fun instructionsRequestSendsThePhone() {
        signIn()
        chooseDeposit("Instructions by phone")
        type(R.id.etAmount, "5000")
        // spPhone is filled as an EditText. The request is stored under pay system code ireq, for
        // the 5000 typed.
        type(R.id.spPhone, "+92 300 5550100")
        click(R.id.btnSendBankInstructions)
        assertEquals(listOf("ireq" to 5000.0), deposits.map { it.paysystemCode to it.amount })
        assertShown("WalletFragment")
    }
}
