/*
 * Feeds CpaUtils an attribution map as a CPA install and checks that the fake server records the
 * click id once. The Pref flag written after the first report makes the second call send nothing.
 */
package com.lanrevex.copytrade.drawer

import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.utils.CpaUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 15: an install that AppsFlyer attributes to a CPA click is reported to the CPA endpoint once. */
@RunWith(RobolectricTestRunner::class)
class CpaInstallTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun aCpaInstallIsReportedOnce() {
        host.start()
        // The keys media_source and clickid; a source of "cpa" marks the install as CPA, and
        // click-77 is the id reported.
        val conversion = mapOf<String, Any>("media_source" to "cpa", "clickid" to "click-77")
        CpaUtils.checkInstallParams(conversion)
        host.idle()
        assertEquals(listOf("click-77"), host.server.state.cpaInstalls)
        assertTrue(Pref.isClickSent())

        // Same data again: with the sent flag set, the server still holds one install.
        CpaUtils.checkInstallParams(conversion)
        host.idle()
        assertEquals(1, host.server.state.cpaInstalls.size)
    }
}
