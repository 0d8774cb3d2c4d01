package com.lanrevex.copytrade.verification

import android.Manifest
import android.view.View
import android.view.ViewGroup
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.settings.SettingsActivity
import com.lanrevex.copytrade.screens.verificationdocs.VerificationFragment
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.settings.openFromDrawer
import com.lanrevex.copytrade.settings.startAs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Every shown view with this id under the root, in layout order. */
fun View.allById(id: Int): List<View> =
    (if (this.id == id && isShown) listOf(this) else emptyList()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allById(id) } } ?: emptyList())

@RunWith(RobolectricTestRunner::class)
class VerificationTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private fun openVerification(): SettingsActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val settings = host.openFromDrawer(host.startAs("bob@example.com"), R.id.menu_settings) as SettingsActivity
        // The row ignores taps within a second of boot time; a device has been up longer.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        settings.findViewById<View>(R.id.flVerificationStatus)!!.performClick()
        host.idle()
        assertTrue(settings.supportFragmentManager.fragments.any { it is VerificationFragment })
        host.await { settings.window.decorView.allById(R.id.flFileUpload).isNotEmpty() ||
            settings.findViewById<View>(R.id.llFailedContainer)!!.visibility == View.VISIBLE }
        return settings
    }

    @Test
    fun rejectedShowsReasonThenTipsThenDocumentsAgain() {
        host.server.state.userByEmail("bob@example.com")!!.verification = "rejected"
        host.server.state.documentSettings.addProperty("rejectedMessage", "The photo is blurred")
        host.server.state.documentSettings.addProperty("showRejectedInstructions", true)
        val settings = openVerification()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.llFailedContainer)!!.visibility)
        assertTrue(AppHost.visibleTexts(settings.window.decorView).contains("The photo is blurred"))
        settings.findViewById<View>(R.id.btnContinueTutorial)!!.performClick()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.llTipsContainer)!!.visibility)
        settings.findViewById<View>(R.id.btnResubmitDocuments)!!.performClick()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.flDocumentsContainer)!!.visibility)
    }
}
