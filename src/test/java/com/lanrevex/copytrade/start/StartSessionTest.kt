/*
 * Robolectric tests of how the app starts. With a stored session, the copier area opens and shows
 * the wallet balance and the unread-push count. An account without copy trading ends on sign-in
 * with the not-available dialog and an empty token. Without a session, a device flagged as having
 * had an account opens sign-in, after Splash has copied the Remote Config defaults into
 * AppConstant. Each test gets its own AppHost. tearDown stops it and empties the push table,
 * because the database outlives a test.
 */
package com.lanrevex.copytrade.start

import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.startSignedIn
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.find
import com.lanrevex.copytrade.shows
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.model.PushData
import com.lanrevex.copytrade.screens.authentication.login.SignInFragment
import com.lanrevex.copytrade.screens.authentication.login.NotAvailableCopytradingDialogFragment
import com.lanrevex.copytrade.screens.perfomance.MainCopierFragment
import com.lanrevex.copytrade.utils.AppConstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1 and 2: Splash's configuration; the start with a stored session, and without one on a device that has had an account. */
@RunWith(RobolectricTestRunner::class)
class StartSessionTest {
    /**
     * JUnit 4 makes a new instance for every test method, so each test gets its own host.
     */
    private val host = AppHost()

    @After
    fun tearDown() {
        host.stop()
        // The database outlives the test: leave the inbox empty for the next one.
        Thread { App.db?.pushDataDao()?.deleteAll() }.apply { start(); join() }
    }

    @Test
    fun storedSessionOpensTheCopierAreaWithWalletBalanceAndPushBadge() {
        // An unread push already in the inbox (Room refuses the main thread; the database may outlive a test).
        var unread = 0
        // The expected count is taken from the table with the same isSupportedPush filter, so it
        // includes any push already stored and does not assume 1. join() makes the value of unread
        // visible to the main thread before the activity starts.
        Thread {
            App.db!!.pushDataDao().addPush(PushData(null, "m1", "Subject", "Body", null, 1L, null, "open"))
            unread = App.db!!.pushDataDao().getUnreadPushs().count { it.isSupportedPush() }
        }.apply { start(); join() }
        val activity = host.startSignedIn("alice@example.com")
        val menu = activity.requireViewById<NavigationView>(R.id.nav_view).menu
        // The wait covers both the fragment and the wallet item's action view, because the balance
        // is read from that view right after.
        host.await { activity.shows(MainCopierFragment::class.java) && menu.findItem(R.id.menu_wallet)?.actionView != null }

        // The message lists the fragments on screen, so a failure shows where the start ended
        // instead.
        assertTrue(AppHost.shownFragments(activity).toString(), activity.shows(MainCopierFragment::class.java))
        val balance = menu.findItem(R.id.menu_wallet).actionView!!.requireViewById<TextView>(R.id.tvMenuBalanceWallet).text.toString()
        // Non-digits are stripped before the prefix check, so a formatted "$1,500.00" becomes
        // "150000" and passes whatever sign, grouping or decimals are used.
        assertTrue(balance, balance.replace(Regex("[^0-9]"), "").startsWith("1500"))
        // The badge's action view is only checked once it is visible, because its count is set
        // after the menu appears.
        host.await { menu.findItem(R.id.menu_notification)?.actionView?.visibility == View.VISIBLE }
        // The badge must match the count taken before start, compared as text.
        assertEquals(unread.toString(), menu.findItem(R.id.menu_notification).actionView!!.requireViewById<TextView>(R.id.countText).text.toString())
        // The profile was loaded: its e-mail is kept for the next sign-in.
        assertEquals("alice@example.com", host.server.state.userByEmail(Pref.userName)?.email)
    }

    @Test
    fun anAccountWithoutCopyTradingIsSignedOutAndTold() {
        // This account is seeded on the server without copy trading, so the session is refused
        // after start.
        val activity = host.startSignedIn("dave@example.com")
        host.await { activity.find(NotAvailableCopytradingDialogFragment::class.java) != null }
        assertNotNull(activity.find(NotAvailableCopytradingDialogFragment::class.java))
        // The user lands back on sign-in behind the dialog.
        assertTrue(AppHost.shownFragments(activity).toString(), activity.shows(SignInFragment::class.java))
        // Signing out clears the stored token to an empty string rather than leaving the old one.
        assertEquals("", Pref.token)
    }

    @Test
    fun splashAppliesRemoteDefaultsAndWithoutSessionADeviceThatHadAnAccountOpensSignIn() {
        // hasAccount steers a start without a session toward sign-in.
        Pref.hasAccount = true
        // Setting 1 first means the 113 asserted after start can only have come from Splash
        // applying the defaults.
        AppConstant.LAST_VERSION_CODE = 1
        // Starts without signing in, so no token is stored.
        val activity = host.start()
        // Job 1: SplashActivity put the Remote Config defaults (res/xml/remote_config.xml) into AppConstant.
        assertEquals(113L, AppConstant.LAST_VERSION_CODE)
        host.await { activity.shows(SignInFragment::class.java) }
        assertTrue(AppHost.shownFragments(activity).toString(), activity.shows(SignInFragment::class.java))
        // The sign-in screen keeps the drawer footer visible.
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.nav_footer).visibility)
    }
}
