/*
 * Checks that the profile language decides the UI language. If the server profile names a
 * language, the app stores it as the preferred locale, finishes and restarts through the splash
 * screen, and the next start runs in that locale. If the profile has none, the app writes its
 * current language to the server.
 */
package com.lanrevex.copytrade.drawer

import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.alice
import com.lanrevex.copytrade.startSignedIn
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 14: the UI language follows the language of the profile. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun theProfileLanguageIsAppliedAndTheAppRestartsInIt() {
        // The fake server's profile carries Indonesian before the app signs in.
        host.server.state.userByEmail("alice@example.com")!!.language = "id"
        val activity = host.startSignedIn()

        assertEquals("id", Pref.preferredLocale()?.codeLocal)
        // Applying a new language finishes the running activity and starts SplashActivity.
        assertTrue(activity.isFinishing)
        val relaunch = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        assertEquals(SplashActivity::class.java.name, relaunch.component!!.className)

        // Clears the recorded relaunch so that host.start begins cleanly.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val restarted = host.start()
        // Indonesian (Android's old code "in" reads back as "id").
        assertEquals("id", restarted.resources.configuration.locales[0].language)
    }

    @Test
    fun withNoLanguageInTheProfileTheServerIsToldTheCurrentOne() {
        val alice = host.alice
        // With no language in the profile, the sign-in must fill it in.
        alice.language = null
        host.startSignedIn()
        // The app's current language, English here, is what the server now holds.
        assertEquals("en", alice.language)
    }
}
