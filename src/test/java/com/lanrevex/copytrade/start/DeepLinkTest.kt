/*
 * Opens the app from links through host.openLink and checks how three kinds of link are handled: a
 * referral link wrapped in a link query parameter, an email confirmation link and a link naming a
 * start screen. Results are read from Pref, from the fake server's users, tokens and recorded mail
 * clicks, and from the fragments shown on top of the returned activity.
 */
package com.lanrevex.copytrade.start

import android.net.Uri
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.find
import com.lanrevex.copytrade.openLink
import com.lanrevex.copytrade.showsOnTop
import com.lanrevex.copytrade.signIn
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.authentication.login.JoinUsBottomDialogFragment
import com.lanrevex.copytrade.screens.perfomance.MainCopierFragment
import com.lanrevex.copytrade.screens.wallet.WalletFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8: a tapped link starts the app (SplashActivity hands it on) and StartPresenter.checkDeepLink reads it. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun referralLinkKeepsTheReferralIdAndOffersToJoin() {
        // The long form that InviteFriendsFragment builds: the deep link rides in "link".
        val activity = host.openLink("https://links.example/?link=" + Uri.encode("http://127.0.0.1/copy-trade/?refid=R42") + "&apn=com.lanrevex.copytrade")
        // The referral id from the inner link is kept in Pref, and the join sheet is offered.
        assertEquals("R42", Pref.ref_id)
        assertNotNull(activity.find(JoinUsBottomDialogFragment::class.java))
    }

    @Test
    fun emailConfirmationLinkSignsInAndRecordsTheMailClick() {
        // The link carries a confirmation code and a link key; the key is expected to appear among
        // the server's mail clicks.
        val activity = host.openLink("https://links.example/verification/email/?code=735091&link_key=K-1")
        val carol = host.server.state.userByEmail("carol@example.com")!!
        // The stored token and the click record are awaited together, since either may come first,
        // before the copier screen is awaited.
        host.await { Pref.token.isNotEmpty() && "K-1" in host.server.state.mailClicks }
        host.await { activity.showsOnTop(MainCopierFragment::class.java) }
        assertTrue(carol.emailVerified)
        // The stored token maps on the server to the confirmed user's id, so the session belongs
        // to that user.
        assertEquals(carol.id, host.server.state.tokens[Pref.token])
        assertTrue(host.server.state.mailClicks.toString(), "K-1" in host.server.state.mailClicks)
    }

    @Test
    fun startScreenNamedByALinkOpensOnceSignedIn() {
        val activity = host.openLink("https://links.example/app_deeplinks/menu_wallet")
        // Before sign-in the screen name is only kept in Pref; after signIn the wallet is expected
        // on top.
        assertEquals("menu_wallet", Pref.deepLinkStartScreen)
        host.signIn(activity = activity)
        host.await { activity.showsOnTop(WalletFragment::class.java) }
        assertTrue(AppHost.shownFragments(activity).toString(), activity.showsOnTop(WalletFragment::class.java))
    }
}
