/*
 * Simulates losing the network by swapping Robolectric's active network info for a disconnected
 * Wi-Fi one, then opens the wallet from the drawer and expects the connection-problem overlay. It
 * puts the saved online info back and taps retry, then expects the overlay gone and the wallet
 * fragment shown. The order matters: the network must be back before retry, or the retry would
 * keep the overlay up.
 */
package com.lanrevex.copytrade.drawer

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.startSignedIn
import com.lanrevex.copytrade.tapDrawer
import com.lanrevex.copytrade.screens.wallet.WalletFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** Job 11: with no network the overlay shows; retry after the network is back opens the screen. */
@RunWith(RobolectricTestRunner::class)
class ConnectionLostTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun theOverlayShowsOfflineAndRetryRecovers() {
        val activity = host.startSignedIn()
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        // Kept so the real online state can be put back before retrying.
        val online = manager.activeNetworkInfo
        // A Wi-Fi network in the DISCONNECTED state, marked available, so the app reads it as
        // offline.
        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))

        // Opening a screen while offline shows the overlay instead of the screen.
        host.tapDrawer(activity, R.id.menu_wallet)
        val overlay = activity.requireViewById<View>(R.id.rootConnectionProblem)
        assertEquals(View.VISIBLE, overlay.visibility)

        connectivity.setActiveNetworkInfo(online)
        activity.requireViewById<View>(R.id.btnRetryConnection).performClick()
        host.idle()

        assertEquals(View.GONE, overlay.visibility)
        // The message lists the shown fragments if WalletFragment is missing.
        assertTrue(AppHost.shownFragments(activity).toString(), WalletFragment::class.java.simpleName in AppHost.shownFragments(activity))
    }
}
