/*
 * Drives push handling under Robolectric. The first test sends one push bundle both as a system
 * broadcast and straight to FirebaseMessageService.onMessageReceived, then reads the drawer's
 * notification badge. It then gives the service a new token and starts the host again, so the fake
 * server's user record can be checked for that token. The second test sends a notification-style
 * push with no activity started. It checks that the service creates the "CopyTrade" channel and
 * posts exactly one notification on it.
 */
package com.lanrevex.copytrade.push

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.startSignedIn
import com.lanrevex.copytrade.services.FirebaseMessageService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 13: a push is stored in the push table and counted in the drawer; a new push token reaches the server. */
@RunWith(RobolectricTestRunner::class)
class PushArrivalTest {
    /**
     * JUnit builds a new PushArrivalTest for each test method, so every test gets its own host and
     * tearDown stops it.
     */
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun aPushIsStoredAndCountedAndANewTokenIsLinkedAtTheNextStart() {
        // The app is signed in and started first so the drawer exists before the push arrives; the
        // badge read later lives in this activity.
        val activity = host.startSignedIn()
        // The title, message and attributes go in as data keys; the attributes JSON names
        // menu_wallet as the screen to redirect to.
        val push = Bundle().apply {
            putString("from", "sender-1")
            putString("google.message_id", "m-1")
            putString("title", "Deal closed")
            putString("message", "EURUSD closed with profit")
            putString("attributes", """{"clickAction":"open","redirect_to_screen":"menu_wallet"}""")
        }
        // FCM delivers the message to the broadcast receiver and to the messaging service.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(push))
        // Runs pending main-looper work so the receiver has handled the broadcast before the
        // service is built.
        host.idle()
        // create() runs the service's onCreate, so the service is set up before onMessageReceived
        // is called on it directly.
        val service = Robolectric.buildService(FirebaseMessageService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(push))
        host.idle()

        val badge = activity.requireViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.menu_notification)
            .actionView!!.requireViewById<TextView>(R.id.countText)
        // Both deliveries carry message id m-1, and the badge is expected to read 1, not 2.
        assertEquals("1", badge.text.toString())

        // The token is only handed to the service here; the assertion expects the following start
        // to have sent it to the signed-in user's record on the server.
        service.onNewToken("push-token-2")
        host.start()
        assertTrue(host.server.state.userByEmail("alice@example.com")!!.pushTokens.contains("push-token-2"))
    }

    @Test
    fun aPushWithNoScreenOpenIsPostedOnTheAppsChannel() {
        val push = Bundle().apply {
            putString("from", "sender-1")
            putString("gcm.notification.title", "Deal closed")
            putString("gcm.notification.body", "EURUSD closed with profit")
        }
        // This push carries its title and body under gcm.notification keys rather than data keys,
        // and no activity is started beforehand.
        Robolectric.buildService(FirebaseMessageService::class.java).create().get().onMessageReceived(RemoteMessage(push))
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
        assertNotNull(manager.getNotificationChannel("CopyTrade"))
        // single() fails on zero or several notifications, so this also checks the push is posted
        // exactly once.
        assertEquals("CopyTrade", shadowOf(manager).allNotifications.single().channelId)
    }
}
