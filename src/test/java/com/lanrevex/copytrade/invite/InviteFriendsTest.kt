/*
 * Drives the invite screen from the signed-in start activity against the host's server and checks
 * what the screen renders. The first test waits for the deep link to load. It then reads the
 * referral stats, copies the link by tapping it and shares it through a chooser. The second test
 * stops the server before navigating, so the referral call fails. Each test builds its own
 * AppHost, which tearDown stops.
 */
package com.lanrevex.copytrade.invite

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.inviteFriends.InviteFriendsFragment
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.settings.startAs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InviteFriendsTest {
    private val host = AppHost()

    @After
    fun tearDown() { runCatching { host.stop() } }

    @Test
    fun statsAndLinkShowThenCopyAndShare() {
        val start = host.startAs("alice@example.com")
        start.onNavigateAction(R.id.menu_invite)
        // A link starting with https marks that the referral data has arrived, so the stat fields
        // are read only after this wait.
        host.await { start.findViewById<TextView>(R.id.tvDeepLink)?.text?.startsWith("https://") == true }
        assertTrue(AppHost.shownFragments(start).contains(InviteFriendsFragment::class.java.simpleName))
        assertEquals("5", start.findViewById<TextView>(R.id.tvClients)!!.text.toString())
        assertEquals("2", start.findViewById<TextView>(R.id.tvActiveClient)!!.text.toString())
        assertEquals("$36.15", start.findViewById<TextView>(R.id.tvTotalDeposit)!!.text.toString())
        val link = start.findViewById<TextView>(R.id.tvDeepLink)!!
        assertTrue(link.text.toString(), link.text.startsWith("https://"))

        link.performClick()
        val clip = (start.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(link.text.toString(), clip.getItemAt(0).text.toString())

        start.findViewById<View>(R.id.btnShare)!!.performClick()
        val chooser = shadowOf(start).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Sharing goes through a chooser; its wrapped EXTRA_INTENT carries the text, which must
        // end with the link shown on screen.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link.text.toString()))
    }

    @Test
    fun aFailedReferralCallStopsThePreloader() {
        val start = host.startAs("alice@example.com")
        // The server goes down after sign-in but before navigation, so only the invite screen's
        // own calls fail.
        host.server.stop()
        start.onNavigateAction(R.id.menu_invite)
        // Idles instead of awaiting a condition; afterwards the preloader must be GONE rather than
        // left showing.
        host.idle(60)
        val preloader = start.findViewById<View>(R.id.pbPreloader)!!
        assertEquals(View.GONE, preloader.visibility)
    }
}
