package com.lanrevex.copytrade.start

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.startSignedIn
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.find
import com.lanrevex.copytrade.shows
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.authentication.login.JoinUsBottomDialogFragment
import com.lanrevex.copytrade.screens.master.AllMasterFragment
import com.lanrevex.copytrade.screens.wallet.WalletFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/** Job 8: links that reach the running app (a new Intent) and StartPresenter.checkDeepLink. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private fun Activity.openLink(link: String) {
        ReflectionHelpers.callInstanceMethod<Unit>(this, "onNewIntent",
            ReflectionHelpers.ClassParameter.from(Intent::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))))
        host.idle()
    }

    @Test
    fun referralLinkKeepsTheReferralIdAndOffersToJoin() {
        val activity = host.start()
        activity.openLink("https://copy.example/?refid=R42")
        assertEquals("R42", Pref.ref_id)
        assertNotNull(activity.find(JoinUsBottomDialogFragment::class.java))
    }

    @Test
    fun emailConfirmationLinkSignsInAndRecordsTheMailClick() {
        val activity = host.start()
        activity.openLink("https://copy.example/verification/email/?code=735091&link_key=K-1")
        val carol = host.server.state.userByEmail("carol@example.com")!!
        host.await { Pref.token.isNotEmpty() && "K-1" in host.server.state.mailClicks }
        host.await { activity.shows(AllMasterFragment::class.java) }
        assertTrue(carol.emailVerified)
        assertEquals(carol.id, host.server.state.tokens[Pref.token])
        assertTrue(host.server.state.mailClicks.toString(), "K-1" in host.server.state.mailClicks)
    }

    @Test
    fun startScreenNamedByALinkOpensAtTheNextStart() {
        val activity = host.startSignedIn("alice@example.com")
        activity.openLink("https://copy.example/app_deeplinks/menu_wallet")
        assertEquals("menu_wallet", Pref.deepLinkStartScreen)
        val next = host.start()
        host.await { next.shows(WalletFragment::class.java) }
        assertTrue(AppHost.shownFragments(next).toString(), next.shows(WalletFragment::class.java))
    }
}
