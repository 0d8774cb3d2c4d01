/*
 * Drives the copy-trading screens through the real activity, as a signed-in user or as a visitor,
 * and checks both what the screens show and what the test server records. Each test gets its own
 * AppHost, and with it a freshly seeded server. Signing in comes first; taps, typed text and
 * looper idling then move the app along, and host.await waits wherever answers come back on other
 * threads. Assertions read the server's state directly, through host.alice and sub, so each action
 * on screen is checked against its effect on subscriptions, the wallet and deals. Private helpers
 * open GoldRush, the subscribe screen and the rating's filter sheet in the order those screens
 * need.
 */
package com.lanrevex.copytrade.copytrade

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.alice
import com.lanrevex.copytrade.at
import com.lanrevex.copytrade.tagged
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.authentication.login.JoinUsBottomDialogFragment
import com.lanrevex.copytrade.signIn
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.find
import com.lanrevex.copytrade.textView
import com.lanrevex.copytrade.tapText
import com.lanrevex.copytrade.tap
import com.lanrevex.copytrade.wait
import com.lanrevex.copytrade.screens.deals.ListOfDealsFragment
import com.lanrevex.copytrade.screens.dialogs.EditSubscriptionSuccessBottomDialog
import com.lanrevex.copytrade.screens.dialogs.FilterDialsBottomDialog
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.dialogs.ResumeCopingDialog
import com.lanrevex.copytrade.screens.dialogs.SortMastersBottomDialog
import com.lanrevex.copytrade.screens.dialogs.SubscriptionTypeDialog
import com.lanrevex.copytrade.screens.dialogs.UnsubFeedbackBottomDialog
import com.lanrevex.copytrade.screens.history.HistoryMasterPerformanceFragment
import com.lanrevex.copytrade.screens.master.AddInvestmentFragment
import com.lanrevex.copytrade.screens.master.AllMasterFragment
import com.lanrevex.copytrade.screens.master.EditInvestmentFragment
import com.lanrevex.copytrade.screens.master.MasterPerformanceFragment
import com.lanrevex.copytrade.screens.master.ReduceInvestmentFragment
import com.lanrevex.copytrade.screens.master.SubscribeMasterFragment
import com.lanrevex.copytrade.screens.master.tabs.MasterWebViewTabFragment
import com.lanrevex.copytrade.screens.perfomance.MainCopierFragment
import com.lanrevex.copytrade.screens.perfomance.MyPerformanceDetailsFragment
import com.lanrevex.copytrade.screens.perfomance.MyPerformanceFragment
import com.lanrevex.copytrade.screens.terms.TermAndConditions
import com.lanrevex.copytrade.utils.AppConstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Copy trading, from sign-in through the copier area and the master rating. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CopyTradeTest {
    /**
     * JUnit builds a new test instance for each test, so every test starts its own server and has
     * AppHost's constructor reset the database and the other static state.
     */
    private val host = AppHost()
    /**
     * Returns the subscription to this master that is not stopped. first throws if there is none,
     * so a test that stops a subscription has to look it up without this helper.
     */
    private fun sub(masterId: Int) = host.alice.subscriptions.first { it.masterId == masterId && !it.stopped }

    /**
     * Stops the server that this instance's AppHost started, so the next test can start its own.
     */
    @After
    fun tearDown() = host.stop()

    @Test
    fun copierAreaShowsTotalsSubscriptionsAndSwitchesTabs() {
        // host.signIn starts as a guest and goes through the drawer and the sign-in form, so the
        // copier area seen here is the one the app opens after a real sign-in.
        val activity = host.signIn()
        assertTrue(activity.topFragment() is MainCopierFragment)
        val investments = activity.find(MyPerformanceFragment::class.java)!!.requireView()
        val texts = AppHost.visibleTexts(investments)
        // The list of texts is also the failure message, so a missing nick shows everything that
        // was on screen.
        assertTrue(texts.toString(), listOf("AlphaTrader", "SteadyPips", "NightOwl").all { it in texts })
        // Only subscriptions that are not stopped count toward the total. The sum is formatted the
        // way the screen formats it, so 12.5 must show as "$12.50".
        val profit = host.alice.subscriptions.filter { !it.stopped }.sumOf { it.closedProfit }
        assertEquals(String.format("$%.2f", profit), investments.requireViewById<TextView>(R.id.tvMyProfit).text.toString())

        // Tab 1 is the masters rating and tab 2 is the deals list. Each switch is checked through
        // the toolbar title and through one row known to be in the seed.
        host.copierTab(activity, 1)
        assertEquals(activity.getString(R.string.masters), activity.requireViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(AppHost.visibleTexts(activity.find(AllMasterFragment::class.java)!!.requireView()).contains("GoldRush"))
        host.copierTab(activity, 2)
        assertEquals(activity.getString(R.string.deals), activity.requireViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(AppHost.visibleTexts(activity.find(ListOfDealsFragment::class.java)!!.requireView()).contains("EURUSD"))
    }

    @Test
    fun openActiveAndStoppedSubscriptionDetails() {
        // Opening an active subscription and a stopped one shows two different screens, and each
        // page's URL carries both the master's id and the subscription's id.
        val activity = host.signIn()
        host.tapText(activity.find(MyPerformanceFragment::class.java)!!.requireView(), "AlphaTrader")
        assertTrue(activity.topFragment() is MyPerformanceDetailsFragment)
        val web0 = activity.topFragment().requireView().requireViewById<WebView>(R.id.webView)
        // The URL is also the message, so a failure shows what was actually loaded.
        assertTrue(shadowOf(web0).lastLoadedUrl, shadowOf(web0).lastLoadedUrl.endsWith("/masters/101?subscription=7001"))
        // Back returns to the investments list, so NightOwl can be tapped from the same list.
        activity.onBackPressed(); host.idle()
        host.tapText(activity.find(MyPerformanceFragment::class.java)!!.requireView(), "NightOwl")
        // NightOwl's subscription is the stopped one, so tapping it opens the history screen
        // rather than the details screen.
        val history = activity.topFragment()
        assertTrue(history is HistoryMasterPerformanceFragment)
        val web = history.requireView().requireViewById<WebView>(R.id.webView)
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.endsWith("/masters/103?subscription=7003"))
    }

    @Test
    fun ratingSortsFiltersAndShowsBonusTerms() {
        val activity = host.signIn()
        host.copierTab(activity, 1)
        val rating = activity.find(AllMasterFragment::class.java)!!.requireView()
        // The default order puts SteadyPips ahead of AlphaTrader. After the gain sort below,
        // AlphaTrader leads instead.
        assertEquals(listOf("SteadyPips", "AlphaTrader", "GoldRush"), rating.rowNicks(R.id.rcMasterList).take(3))
        // 11 masters pass the default filters: page 1 holds 10, StoneBay (last) comes with page 2.
        val rv = rating.requireViewById<RecyclerView>(R.id.rcMasterList)
        // The number of rows before scrolling is the first page's size, which is 10 with this
        // seed.
        val firstPage = rv.adapter!!.itemCount
        // Scrolling to the last loaded row is what asks for the next page. The await then holds
        // until exactly one more row, StoneBay, has arrived.
        rv.scrollToPosition(firstPage - 1); host.idle()
        host.await { rv.adapter!!.itemCount == firstPage + 1 }
        // Scrolling onto the new row lays it out before the nicks are read.
        rv.scrollToPosition(firstPage); host.idle()
        assertEquals("StoneBay", rating.rowNicks(R.id.rcMasterList).last())
        // Back at the top, the first rows are on screen again for the sort checks.
        rv.scrollToPosition(0); host.idle()
        // Gain is chosen while the two-week list is still loading: the list shows gain.
        rating.requireViewById<View>(R.id.chip2W).performClick()
        // Tapping gain right after 2W leaves two requests in flight. The list must settle on the
        // last choice, gain, whatever order the answers come back in.
        host.tap(rating, R.id.chipGain)
        host.await { rating.rowNicks(R.id.rcMasterList).firstOrNull() == "AlphaTrader" }
        assertEquals(listOf("AlphaTrader", "SteadyPips", "GoldRush"), rating.rowNicks(R.id.rcMasterList).take(3))

        // Ticking only-free must change the live count on the apply button to 2 before applying
        // it. Only SteadyPips and GoldRush are free.
        filterRating(activity, rating, 2) { it.requireViewById<CheckBox>(R.id.cbOnlyFree).performClick() }
        host.await { rating.rowNicks(R.id.rcMasterList) == listOf("SteadyPips", "GoldRush") }
        assertEquals(listOf("SteadyPips", "GoldRush"), rating.rowNicks(R.id.rcMasterList))
        // The sheet opens with the previous choices, so clicking cbOnlyFree again unticks it.
        // Together with the rbexp_4 experience option, three masters remain.
        filterRating(activity, rating, 3) {
            it.requireViewById<CheckBox>(R.id.cbOnlyFree).performClick()
            it.requireViewById<View>(R.id.rbexp_4).performClick()
        }
        host.await { rating.rowNicks(R.id.rcMasterList) == listOf("AlphaTrader", "SteadyPips", "IronHand") }
        assertEquals(listOf("AlphaTrader", "SteadyPips", "IronHand"), rating.rowNicks(R.id.rcMasterList))
        // Minimum investment: masters one can copy with $60.
        filterRating(activity, rating, 1) { it.requireViewById<EditText>(R.id.etInputMinInvest).setText("60") }
        // The list is awaited and then asserted, so a timeout fails with the list that was
        // actually shown.
        host.await { rating.rowNicks(R.id.rcMasterList) == listOf("SteadyPips") }
        assertEquals(listOf("SteadyPips"), rating.rowNicks(R.id.rcMasterList))

        // The bonus banner sits inside the rating list, and tapping it opens the terms page.
        host.tapText(rating, "Copy with a bonus")
        val terms = activity.topFragment()
        assertTrue(terms is TermAndConditions)
        // The terms URL is built from AppConstant.WEBVIEW_URL, which host.start points at this
        // test's server port.
        assertEquals(AppConstant.WEBVIEW_URL + "/company/copytrade-terms-webview/",
            shadowOf(terms.requireView().requireViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun aVisitorIsOfferedTheBonusAndAskedToJoin() {
        // A guest start, with no sign-in. The rating loads in the background, so the test waits
        // for the banner before tapping it.
        val activity = host.start()
        host.await { activity.find(AllMasterFragment::class.java)?.view?.textView("Copy with a bonus") != null }
        host.tapText(activity.find(AllMasterFragment::class.java)!!.requireView(), "Copy with a bonus")
        // For a visitor, the banner opens the join-us sheet rather than the terms.
        assertNotNull(activity.find(JoinUsBottomDialogFragment::class.java))
    }

    /** Opens the rating's filter sheet, changes it, checks the live count and applies it. */
    private fun filterRating(activity: StartActivity, rating: View, count: Int, change: (View) -> Unit) {
        // Lets delayed main-thread work from the previous change run before the sheet opens.
        host.wait(600)
        host.tap(rating, R.id.btnFilter)
        val sheet = activity.find(SortMastersBottomDialog::class.java)!!.requireView()
        change(sheet)
        // Gives the sheet's delayed count request main-thread time to fire. The await then waits
        // for the server's answer to reach the button.
        host.wait(300)
        val apply = sheet.requireViewById<MaterialButton>(R.id.flApplyBtn)
        // Applying only counts once the button's label equals this string, so the count has to be
        // exact.
        val label = activity.getString(R.string.show_master_traders, count.toString())
        host.await { apply.text.toString() == label }
        assertEquals(label, apply.text.toString())
        // Applying closes the sheet. The caller waits for the list to reload.
        apply.performClick(); host.idle()
    }

    @Test
    fun ratingSearchesByNickname() {
        val activity = host.signIn()
        host.copierTab(activity, 1)
        val rating = activity.find(AllMasterFragment::class.java)!!.requireView()
        // The unfiltered list is kept so that clearing the query can be checked against it.
        val all = rating.rowNicks(R.id.rcMasterList)
        val item = activity.requireViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search_master)
        assertTrue(item.isVisible)
        item.expandActionView(); host.idle()
        val query = item.actionView!!.requireViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        // A slow server: "Alpha" is typed while the list for "A" is still loading.
        synchronized(host.server.state) {
            query.setText("A"); host.wait(250)
            query.setText("Alpha"); host.wait(250)
        }
        // Each round advances main-thread time by 100 ms, so the search's delayed request can
        // fire; idling alone does not move the clock.
        host.await { host.wait(100); rating.rowNicks(R.id.rcMasterList) == listOf("AlphaTrader") }
        assertEquals(listOf("AlphaTrader"), rating.rowNicks(R.id.rcMasterList))
        // Clearing the query must bring back every master that was shown before the search.
        query.setText("")
        host.await { host.wait(100); rating.rowNicks(R.id.rcMasterList) == all }
        assertEquals(all, rating.rowNicks(R.id.rcMasterList))
    }

    @Test
    fun masterPerformanceStartsCopying() {
        // GoldRush has no subscription of Alice's in the seed, so its page offers Subscribe.
        val activity = openGoldRush()
        // The page's tab fragment is added after the page loads, so the test waits for its view.
        host.await { activity.find(MasterWebViewTabFragment::class.java)?.view != null }
        assertTrue(activity.topFragment() is MasterPerformanceFragment)
        host.tap(activity.find(MasterWebViewTabFragment::class.java)!!.requireView(), R.id.btnMasterSubscribe)
        host.await { activity.topFragment() is SubscribeMasterFragment }
        // The failure message lists the shown fragments and texts, which shows where the tap
        // actually led.
        assertTrue(AppHost.shownFragments(activity).toString() + AppHost.visibleTexts(activity.window.decorView), activity.topFragment() is SubscribeMasterFragment)
        assertEquals("GoldRush", activity.topFragment().requireView().requireViewById<TextView>(R.id.tvSubscribeMasterNick).text.toString())
    }

    @Test
    fun subscribeRefusesNoRatioThenCopiesDoubleWithExtraFunds() {
        // The subscribe screen is opened from GoldRush's page, and GoldRush is master 104.
        val activity = openGoldRush()
        val screen = openSubscribe(activity)

        // The help icon opens the subscription-type dialog, which is dismissed before the form is
        // used.
        host.tap(screen, R.id.ibTypeHelp)
        assertTrue(activity.find(SubscriptionTypeDialog::class.java) != null)
        activity.find(SubscriptionTypeDialog::class.java)!!.dismiss(); host.idle()

        host.tap(screen, R.id.crbCustomMode)
        // A ratio of 0 in custom mode has to be refused on screen, with no subscription sent to
        // the server.
        screen.requireViewById<EditText>(R.id.etVolumeRatio).setText("0")
        host.tap(screen, R.id.btnConfirm)
        assertEquals(activity.getString(R.string.error_check_subscription_settings), screen.requireViewById<TextView>(R.id.tvError).text.toString())
        // Checks that no active subscription to GoldRush exists, so the refused form did not reach
        // the server.
        assertNull(host.alice.activeSubscription(104))

        // Tapping custom mode again turns it off before choosing double.
        host.tap(screen, R.id.crbCustomMode)
        host.tap(screen, R.id.crbDouble)
        // The switch allows extra funds on top of the amount that the double ratio needs.
        screen.requireViewById<SwitchCompat>(R.id.swExtraFundsInvestment).isChecked = true
        screen.requireViewById<EditText>(R.id.etInvestAmount).setText("30")
        // The balance is read before confirming, so the deduction can be checked exactly.
        val before = host.alice.wallet.balance
        host.tap(screen, R.id.btnConfirm)
        host.await { activity.topFragment() is MyPerformanceDetailsFragment }
        val s = sub(104)
        // The ratio is stored as a percentage, so x2 is 200. At x1 GoldRush needs $25, so x2 needs
        // $50; with the extra $30 the cash is $80, and the wallet drops by exactly that amount.
        assertEquals(200, s.volumeRatio)
        assertEquals(80.0, s.cash, 0.001)
        assertEquals(before - 80.0, host.alice.wallet.balance, 0.001)
        assertTrue(activity.topFragment() is MyPerformanceDetailsFragment)
    }

    /** Signs in and opens GoldRush's performance page from the rating. */
    private fun openGoldRush(): StartActivity {
        // The shared start for GoldRush's page: sign in, then the rating tab, then GoldRush's row.
        val activity = host.signIn()
        host.copierTab(activity, 1)
        host.tapText(activity.find(AllMasterFragment::class.java)!!.requireView(), "GoldRush")
        return activity
    }

    /** From a master's performance page: Subscribe, then the subscribe screen. */
    private fun openSubscribe(activity: StartActivity): View {
        // The subscribe button sits in the page's tab fragment, which appears only after loading,
        // so the await comes first.
        host.await { activity.find(MasterWebViewTabFragment::class.java)?.view != null }
        host.tap(activity.find(MasterWebViewTabFragment::class.java)!!.requireView(), R.id.btnMasterSubscribe)
        // Returns the subscribe screen's root view, which the callers fill in.
        host.await { activity.topFragment() is SubscribeMasterFragment }
        return activity.topFragment().requireView()
    }

    @Test
    fun subscribeRefusesAmountBelowMinimumThenTakesBonusWithCustomRatio() {
        val activity = openGoldRush()
        var screen = openSubscribe(activity)
        // The master raises his minimum while the screen is open: x1 ($25) is now below it.
        synchronized(host.server.state) { host.server.state.master(104)!!.minInvestment = 30.0 }
        // The screen still holds the old minimum, so only the server's answer can raise the error.
        // The test therefore waits for the error to be shown.
        host.tap(screen, R.id.btnConfirm)
        val error = screen.requireViewById<TextView>(R.id.tvError)
        host.await { error.isShown }
        // The error text is trimmed before comparing, so surrounding whitespace does not matter.
        assertEquals("Invest at least 30.00 USD", error.text.toString().trim())
        assertNull(host.alice.activeSubscription(104))

        // Back, then the subscribe screen again, so the new screen loads the raised minimum.
        activity.onBackPressed(); host.idle()
        screen = openSubscribe(activity)
        // Alice's $10 copy bonus is offered in the title.
        assertEquals(activity.getString(R.string.boost_your_investment, 10), screen.requireViewById<TextView>(R.id.tvBonusTitle).text.toString())
        host.tap(screen, R.id.crbCustomMode)
        // A custom ratio of 5 is stored as 500. At the new $30 minimum that takes $150 of cash.
        screen.requireViewById<EditText>(R.id.etVolumeRatio).setText("5")
        // Ticking agree takes the bonus. The $10 moves from Alice's copy bonus onto the
        // subscription, which leaves her copy bonus at 0.
        screen.requireViewById<CheckBox>(R.id.cbIAgree).isChecked = true
        host.tap(screen, R.id.btnConfirm)
        host.await { activity.topFragment() is MyPerformanceDetailsFragment }
        val s = sub(104)
        assertEquals(500, s.volumeRatio)
        assertEquals(150.0, s.cash, 0.001)
        assertEquals(10.0, s.bonus, 0.001)
        assertEquals(0, host.alice.copyBonus)
    }

    @Test
    fun addChangeAndReduceInvestment() {
        val activity = host.signIn()
        // The options for AlphaTrader, master 101, lead to the add, edit and reduce screens.
        host.tap(host.openOptions(activity, "AlphaTrader"), R.id.flInvestment)
        val add = activity.topFragment() as AddInvestmentFragment
        // Taking the 5 out of "$5." leaves "$.", which empties the field and keeps confirm off.
        add.requireView().requireViewById<EditText>(R.id.etInvestAmount).run { setText("$5."); setText("$.") }
        // With the field emptied, confirm must be off.
        assertFalse(add.requireView().requireViewById<View>(R.id.btnConfirm).isEnabled)
        add.requireView().requireViewById<EditText>(R.id.etInvestAmount).setText("100")
        host.tap(add.requireView(), R.id.btnConfirm)
        host.await { activity.topFragment() is MyPerformanceDetailsFragment }
        // Adding 100 takes the cash to 600, so it held 500 before.
        assertEquals(600.0, sub(101).cash, 0.001)
        assertTrue(activity.topFragment() is MyPerformanceDetailsFragment)
        // The details screen must show the new equity, formatted the same way as the profit in the
        // first test.
        assertTrue(AppHost.visibleTexts(activity.topFragment().requireView()).contains(String.format("$%.2f", sub(101).equity)))

        host.tap(host.optionsTab(activity), R.id.flEdit)
        val edit = activity.topFragment() as EditInvestmentFragment
        // Entering 2 stores a ratio of 200. The success sheet then shows it as "x2".
        edit.requireView().requireViewById<EditText>(R.id.etVolumeRatio).setText("2")
        host.tap(edit.requireView(), R.id.btnConfirm)
        host.await { activity.find(EditSubscriptionSuccessBottomDialog::class.java) != null }
        assertEquals(200, sub(101).volumeRatio)
        assertEquals(activity.getString(R.string.copy_proportion_is_changed, "x2"),
            activity.find(EditSubscriptionSuccessBottomDialog::class.java)!!.requireView().requireViewById<TextView>(R.id.tvRatio).text.toString())

        // Two backs, and then the options for AlphaTrader are opened again from the start for the
        // reduce step.
        activity.onBackPressed(); host.idle()
        activity.onBackPressed(); host.idle()
        host.tap(host.openOptions(activity, "AlphaTrader"), R.id.flReduce)
        val reduce = activity.topFragment() as ReduceInvestmentFragment
        reduce.requireView().requireViewById<EditText>(R.id.etInvestAmount).setText("50")
        host.tap(reduce.requireView(), R.id.btnConfirm)
        host.await { activity.topFragment() is MyPerformanceDetailsFragment }
        // Reducing by 50 takes the cash from 600 to 550.
        assertEquals(550.0, sub(101).cash, 0.001)
        assertTrue(AppHost.visibleTexts(activity.topFragment().requireView()).contains(String.format("$%.2f", sub(101).equity)))
    }

    @Test
    fun stopCopyingThenGiveFeedback() {
        val activity = host.signIn()
        // The stop option goes through a confirm dialog, and tapInDialog taps its close-and-stop
        // button.
        host.tap(host.openOptions(activity, "AlphaTrader"), R.id.flStopCopying)
        host.tapInDialog(activity, MainDialog::class.java, activity.getString(R.string.close_and_stop))
        // Uses first rather than sub(), because sub skips stopped subscriptions and would throw
        // here.
        assertTrue(host.alice.subscriptions.first { it.masterId == 101 }.stopped)
        assertTrue(activity.topFragment() is MainCopierFragment)
        // After stopping, the app returns to the copier area and shows a feedback sheet.
        val feedback = activity.find(UnsubFeedbackBottomDialog::class.java)!!
        host.tap(feedback.requireView(), R.id.star4)
        host.tap(feedback.requireView(), R.id.btnSendFeedback)
        // Sending the feedback must dismiss the sheet, which takes it out of the fragment manager.
        assertFalse(feedback.isAdded)
    }

    @Test
    fun resumeCancelBonusAndTradeNotifications() {
        val activity = host.signIn()
        // SteadyPips, master 102, has a subscription that can be resumed. Confirming in the resume
        // dialog sets its state to "active".
        host.tap(host.openOptions(activity, "SteadyPips"), R.id.flResume)
        host.tap(activity.find(ResumeCopingDialog::class.java)!!.requireView(), R.id.flBtnDialogOk)
        assertEquals("active", sub(102).state)
        activity.onBackPressed(); host.idle()

        var options = host.openOptions(activity, "AlphaTrader")
        host.tap(options, R.id.flCancelBonus)
        // Cancelling the bonus goes through a confirm dialog and sets subscription 101's bonus to
        // 0.
        host.tapInDialog(activity, MainDialog::class.java, activity.getString(R.string.cancel_bonus))
        assertEquals(0.0, sub(101).bonus, 0.001)

        options = host.optionsTab(activity)
        val switch = options.requireViewById<SwitchCompat>(R.id.swIsTradeNotificationsEnabled)
        // Switching trade notifications off sends the change to the server at once.
        switch.isChecked = false; host.idle()
        assertFalse(sub(101).tradeNotifications)
        // With system notifications off, turning it on goes through the system settings (1109).
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(nm).setNotificationsEnabled(false)
        // With system notifications off, switching on opens a dialog first. Its OK starts the
        // settings screen for a result, with request code 1109.
        switch.isChecked = true; host.idle()
        host.tapInDialog(activity, MainDialog::class.java, activity.getString(R.string.ok))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1109, request.requestCode)
        // Notifications are enabled before the result comes back, as if the user had turned them
        // on in the settings. Only then does the switch's change reach the server.
        shadowOf(nm).setNotificationsEnabled(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null); host.idle()
        assertTrue(sub(101).tradeNotifications)
    }

    @Test
    fun dealsListFilterAndClose() {
        val activity = host.signIn()
        // One subscription's deals: the details screen's deals tab.
        host.tapText(activity.find(MyPerformanceFragment::class.java)!!.requireView(), "SteadyPips")
        // Page 1 of the details screen's tabs is the deals list for this one subscription.
        activity.topFragment().requireView().requireViewById<androidx.viewpager.widget.ViewPager>(R.id.vpPerformanceTabs).currentItem = 1
        host.idle()
        val one = AppHost.visibleTexts(activity.find(ListOfDealsFragment::class.java)!!.requireView())
        // SteadyPips's deals are AUDUSD and EURGBP. EURUSD belongs to another subscription, so it
        // must not be listed.
        assertTrue(one.toString(), "AUDUSD" in one && "EURGBP" in one && "EURUSD" !in one)
        activity.onBackPressed(); host.idle()

        host.copierTab(activity, 2)
        // In the copier area the deals list is a child of MainCopierFragment. single() fails if
        // that list is shown more than once.
        val deals = activity.find(MainCopierFragment::class.java)!!.childFragmentManager.fragments.filterIsInstance<ListOfDealsFragment>().single()
        val all = AppHost.visibleTexts(deals.requireView())
        assertTrue(all.toString(), listOf("EURUSD", "XAUUSD", "AUDUSD", "EURGBP").all { it in all })
        host.tap(deals.requireView(), R.id.btnFilter)
        // The filter sheet's option tagged "open" keeps only open deals. EURUSD is closed and
        // drops out.
        activity.find(FilterDialsBottomDialog::class.java)!!.requireView().findViewWithTag<View>("open")!!.performClick()
        host.idle()
        val open = AppHost.visibleTexts(deals.requireView())
        assertTrue(open.toString(), "XAUUSD" in open && "EURGBP" in open && "EURUSD" !in open)

        // Finds the row that holds XAUUSD, the nearest clickable ancestor, the same view tapText
        // taps. The close button is then looked up inside that row.
        val row = generateSequence(deals.requireView().textView("XAUUSD") as View?) { it.parent as? View }.first { it.hasOnClickListeners() }
        host.tapText(deals.requireView(), "XAUUSD")
        host.tap(row, R.id.btnCloseDeal)
        // Closing a deal asks for confirmation. The close is then checked on the server, where
        // XAUUSD is one of subscription 101's deals.
        host.tapInDialog(activity, MainDialog::class.java, activity.getString(R.string.yes))
        host.await { !sub(101).deals.first { it.symbol == "XAUUSD" }.isOpen }
        assertFalse(sub(101).deals.first { it.symbol == "XAUUSD" }.isOpen)
    }
}
