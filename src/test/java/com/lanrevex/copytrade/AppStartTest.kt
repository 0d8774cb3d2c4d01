/*
 * Starts the app cold through AppHost with no account, and logs the activity class, the shown
 * fragments and the visible texts. It then writes a screenshot, which needs the NATIVE graphics
 * mode so real pixels are drawn, and checks that the master rating fragment is among those shown.
 */
package com.lanrevex.copytrade

import com.lanrevex.copytrade.screens.master.AllMasterFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The cold start, and the README's start command: it prints what shows and saves a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * The stub server port comes from the stubapi.port system property, and 0 is passed to AppHost
     * when it is absent.
     */
    private val host = AppHost(System.getProperty("stubapi.port")?.toInt() ?: 0)

    @After
    fun tearDown() = host.stop()

    @Test
    fun coldStartOpensStartActivityWithTheAnonymousStartScreen() {
        val activity = host.start()
        val fragments = AppHost.shownFragments(activity)
        println("Activity: ${activity.javaClass.name}")
        println("Fragments: $fragments")
        println("Texts: ${AppHost.visibleTexts(activity.window.decorView)}")
        // The path is relative, so the image lands under target in the working directory of the
        // test run.
        AppHost.screenshot(activity, File("target/start-screen.png"))
        // A new install has no account yet, so StartPresenter opens the master rating.
        assertTrue(fragments.toString(), AllMasterFragment::class.java.simpleName in fragments)
    }
}
