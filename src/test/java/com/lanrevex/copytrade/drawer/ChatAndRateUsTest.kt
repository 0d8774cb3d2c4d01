/*
 * Covers two drawer-level flows on a signed-in start. The support chat item goes to Intercom while
 * the global flag allows it, and otherwise starts a mailto intent with the user's email in the
 * body. A launch counter kept in Pref triggers the rate-us dialog on the tenth start, and a
 * five-star rating closes it and sets the flag that stops it from coming back.
 */
package com.lanrevex.copytrade.drawer

import android.content.Intent
import android.view.View
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.startSignedIn
import com.lanrevex.copytrade.tapDrawer
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.dialogs.RateUsDialog
import com.lanrevex.copytrade.utils.AppConstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 12: the support chat from the drawer, and the rate-us prompt at start. */
@RunWith(RobolectricTestRunner::class)
class ChatAndRateUsTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun supportChatOpensIntercomOrElseAMailToSupport() {
        val activity = host.startSignedIn()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drops the activities started during sign-in, so only what the drawer tap starts is
        // inspected.
        app.clearNextStartedActivities()

        host.tapDrawer(activity, R.id.menu_chat)
        // Intercom took it: no fallback.
        assertNull(app.nextStartedActivity)

        // AppConstant.IS_INTERCOM_ENABLED is a global flag; with it off, the same tap falls back
        // to mail.
        AppConstant.IS_INTERCOM_ENABLED = false
        host.tapDrawer(activity, R.id.menu_chat)
        val mail = app.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The data URI is mailto: followed by the support address.
        assertEquals("mailto:${AppConstant.SUPPORT_EMAIL}", mail.data.toString())
        // The body names the signed-in user, so support can tell who wrote.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("alice@example.com"))
    }

    @Test
    fun theTenthStartAsksForARatingAndFiveStarsLeadToTheReview() {
        // With nine launches already counted, the start below is the tenth.
        Pref.save("launch_count", 9)
        val activity = host.startSignedIn()
        // The dialog is added under the tag "start", which is how it is found and later shown to
        // be gone.
        val dialog = activity.supportFragmentManager.findFragmentByTag("start") as RateUsDialog
        val view = dialog.requireView()

        // Chooses five stars, then the main button, which with that rating leads to the review.
        view.requireViewById<View>(R.id.star5).performClick()
        view.requireViewById<View>(R.id.mainBtnFl).performClick()
        host.idle()

        // After five stars the don't-show flag is set, so the prompt does not appear on later
        // starts.
        assertTrue(Pref.retaUsDontShow)
        assertNull(activity.supportFragmentManager.findFragmentByTag("start"))
    }
}
