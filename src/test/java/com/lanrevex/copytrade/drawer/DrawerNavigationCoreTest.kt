/*
 * Taps drawer items one after another on one StartActivity and checks where each lands. Fragment
 * screens are found by simple class name among the fragments shown, and activity screens by the
 * started intent and its request code. The first four taps run while anonymous, using items that
 * the anonymous drawer offers. After signIn the signed-in drawer is used, whose landing screen is
 * the copier area, so each item is checked against the full menu. The order matters, because each
 * tap starts from the screen the previous one left.
 */
package com.lanrevex.copytrade.drawer

import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.signIn
import com.lanrevex.copytrade.tapDrawer
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.authentication.login.SignInFragment
import com.lanrevex.copytrade.screens.inviteFriends.InviteFriendsFragment
import com.lanrevex.copytrade.screens.language.LanguageFragment
import com.lanrevex.copytrade.screens.master.AllMasterFragment
import com.lanrevex.copytrade.screens.payments.PaymentsBankFragment
import com.lanrevex.copytrade.screens.perfomance.MainCopierFragment
import com.lanrevex.copytrade.screens.push.PushActivity
import com.lanrevex.copytrade.screens.settings.SettingsActivity
import com.lanrevex.copytrade.screens.shop.MainShopFragment
import com.lanrevex.copytrade.screens.terms.TermAndConditions
import com.lanrevex.copytrade.screens.tradeapp.GeneralAppInfo
import com.lanrevex.copytrade.screens.verificationdocs.VerificationFragment
import com.lanrevex.copytrade.screens.wallet.WalletFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 9: every drawer item, anonymous and signed in, opens its screen. */
@RunWith(RobolectricTestRunner::class)
class DrawerNavigationCoreTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /**
     * Passes when the screen's simple name is among the fragments shown after the tap; on failure
     * the message lists what is shown.
     */
    private fun StartActivity.opens(itemId: Int, screen: Class<*>) {
        host.tapDrawer(this, itemId)
        val shown = AppHost.shownFragments(this)
        assertTrue("$shown", screen.simpleName in shown)
    }

    /**
     * For items that start an activity for a result: checks the target class and request code,
     * then launches it.
     */
    private fun StartActivity.startsForResult(itemId: Int, screen: Class<*>, requestCode: Int) {
        host.tapDrawer(this, itemId)
        // Peeking leaves the recorded start in the queue rather than taking it off.
        val started = shadowOf(this).peekNextStartedActivityForResult()
        assertEquals(screen.name, started.intent.component!!.className)
        assertEquals(requestCode, started.requestCode)
        // The screen itself comes up.
        assertEquals(screen, host.launchNext().javaClass)
    }

    @Test
    fun everyDrawerItemOpensItsScreen() {
        // Starts without signing in, so the anonymous drawer is in place.
        val activity = host.start()
        activity.opens(R.id.menu_language, LanguageFragment::class.java)
        activity.opens(R.id.menu_oc_app, GeneralAppInfo::class.java)
        activity.opens(R.id.menu_terms_cond, TermAndConditions::class.java)
        activity.opens(R.id.master_rating, AllMasterFragment::class.java)

        // Signs in on the same activity, which swaps in the signed-in drawer.
        host.signIn(activity = activity)
        // Signing in lands on the copier area.
        assertTrue(AppHost.shownFragments(activity).toString(), MainCopierFragment::class.java.simpleName in AppHost.shownFragments(activity))
        // Master rating is in both drawers, so it is checked again after sign-in.
        activity.opens(R.id.master_rating, AllMasterFragment::class.java)
        activity.opens(R.id.menu_wallet, WalletFragment::class.java)
        activity.opens(R.id.menu_deposit, PaymentsBankFragment::class.java)
        activity.opens(R.id.menu_invite, InviteFriendsFragment::class.java)
        activity.opens(R.id.menu_shop, MainShopFragment::class.java)
        activity.opens(R.id.menu_verification, VerificationFragment::class.java)
        activity.opens(R.id.menu_oc_app, GeneralAppInfo::class.java)
        activity.opens(R.id.menu_terms_cond, TermAndConditions::class.java)
        activity.opens(R.id.menu_copier_area, MainCopierFragment::class.java)
        // Notifications use request code 1005 and settings use 1004; the tests pin these values.
        activity.startsForResult(R.id.menu_notification, PushActivity::class.java, 1005)
        activity.startsForResult(R.id.menu_settings, SettingsActivity::class.java, 1004)
    }
}
