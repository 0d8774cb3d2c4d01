/*
 * Tests the two ways a session ends: the logout item, which also removes the device's push token
 * from the server, and a request the server rejects because it no longer knows the token. Both
 * paths must end in the same state, which assertSignedOut checks: an empty saved token, the
 * sign-in screen, and the anonymous drawer.
 */
package com.lanrevex.copytrade.drawer

import com.google.android.material.navigation.NavigationView
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.alice
import com.lanrevex.copytrade.startSignedIn
import com.lanrevex.copytrade.tapDrawer
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.authentication.login.SignInFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 10: log out from the menu, and on a token the server no longer accepts. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /**
     * The token is cleared to an empty string, not to null.
     */
    private fun assertSignedOut(activity: StartActivity) {
        assertEquals("", Pref.token)
        assertTrue(AppHost.shownFragments(activity).toString(), SignInFragment::class.java.simpleName in AppHost.shownFragments(activity))
        // The anonymous drawer.
        assertNotNull(activity.requireViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.menu_language))
    }

    @Test
    fun logOutFromTheMenuUnlinksThePushTokenAndShowsSignIn() {
        // Stored before start, so that sign-in sends this push token to the server.
        Pref.save("firebaseToken", "push-token-1")
        val activity = host.startSignedIn()
        val alice = host.alice
        assertEquals(setOf("push-token-1"), alice.pushTokens)

        host.tapDrawer(activity, R.id.menu_logout)

        assertSignedOut(activity)
        // The message prints the remaining tokens if any are left.
        assertTrue(alice.pushTokens.toString(), alice.pushTokens.isEmpty())
    }

    @Test
    fun aTokenTheServerNoLongerAcceptsSignsOut() {
        val activity = host.startSignedIn()
        // Clears the server's tokens while holding the state's monitor, so the token the app holds
        // is no longer accepted.
        synchronized(host.server.state) { host.server.state.tokens.clear() }

        // Any screen that calls the server will do; the wallet's rejected request is enough to
        // sign the user out.
        host.tapDrawer(activity, R.id.menu_wallet)

        assertSignedOut(activity)
    }
}
