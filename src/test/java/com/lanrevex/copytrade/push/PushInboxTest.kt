/*
 * Checks the push inbox. Pushes are injected as system broadcasts, and the unread count comes from
 * the app database's push DAO, queried on a worker thread. The drawer opens the inbox, and each
 * test closes it and hands its result back to StartActivity by hand through the activity shadows.
 * The test walks from two unread pushes, through jumping to the screen one push names, to clearing
 * all and leaving through the empty state.
 */
package com.lanrevex.copytrade.push

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.click
import com.lanrevex.copytrade.signIn
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.perfomance.MainCopierFragment
import com.lanrevex.copytrade.screens.push.PushActivity
import com.lanrevex.copytrade.screens.shop.MainShopFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PushInboxTest {
    private val host = AppHost()
    /**
     * Assigned by the test before push() or inbox() run; inbox() uses it to open the drawer and to
     * deliver the inbox's result.
     */
    private lateinit var start: StartActivity

    @After
    fun tearDown() = host.stop()


    private fun push(id: String, title: String, redirect: String?) {
        // With redirect "menu_shop" this builds
        // {"clickAction":"open","redirect_to_screen":"menu_shop"}; with null the redirect key is
        // left out, giving {"clickAction":"open"}.
        val attributes = "{\"clickAction\":\"open\"" + (redirect?.let { ",\"redirect_to_screen\":\"$it\"" } ?: "") + "}"
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").apply {
            putExtra("google.message_id", id)
            putExtra("title", title)
            putExtra("message", "$title body")
            putExtra("attributes", attributes)
        })
        // Idling lets the receiver store the push before the caller counts unread rows.
        host.idle()
    }

    private fun unread(): Int {
        var n = 0
        // The query runs off the test's main thread and join() blocks until it returns, so n holds
        // the result when it is read.
        thread { n = App.db!!.pushDataDao().getUnreadPushs().size }.join()
        return n
    }

    /** Opens the inbox from the drawer; [leave] closes it, and its result goes back to StartActivity. */
    private fun inbox(leave: (PushActivity) -> Unit) {
        // Fires the drawer's notification item as a tap would.
        start.findViewById<NavigationView>(R.id.nav_view)!!.menu.performIdentifierAction(R.id.menu_notification, 0)
        host.idle()
        // launchNext builds the activity the drawer started; the cast fails the test if it is not
        // PushActivity.
        val inbox = host.launchNext() as PushActivity
        leave(inbox)
        host.idle()
        // The request StartActivity made is paired with the inbox's result code and data, so
        // StartActivity handles the result as it would after a real return.
        val request = shadowOf(start).nextStartedActivityForResult
        shadowOf(start).receiveResult(request.intent, shadowOf(inbox).resultCode, shadowOf(inbox).resultIntent)
        host.idle()
    }

    @Test
    fun listJumpClearAndLeaveMarksPushesRead() {
        start = host.start()
        thread { App.db!!.pushDataDao().deleteAll() }.join() // App.db outlives other tests in this JVM
        host.signIn(activity = start)
        push("m1", "Prizes", "menu_shop")
        push("m2", "Hello", null)
        // Two broadcasts with distinct ids m1 and m2 give two unread rows.
        assertEquals(2, unread())

        inbox { inbox ->
            val list = inbox.findViewById<RecyclerView>(R.id.rcPushList)!!
            assertEquals(2, list.adapter!!.itemCount)
            // Rows are matched by subject text rather than by position.
            val row = (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tvSubj)!!.text == "Prizes" }
            host.click(row.findViewById<View>(R.id.btnRedirectToScreen)!!)
            // Jumping from a row finishes the inbox at once, before its result is delivered.
            assertTrue(inbox.isFinishing)
        }
        // Once the result reaches StartActivity, the shop screen named by the push is shown.
        // Leaving the inbox has marked both pushes read, so the badge view is gone.
        assertTrue(AppHost.shownFragments(start).toString(), MainShopFragment::class.java.simpleName in AppHost.shownFragments(start))
        assertEquals(0, unread())
        val badge = start.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.menu_notification).actionView!!
        assertEquals(View.GONE, badge.visibility)

        inbox { inbox ->
            host.click(inbox.findViewById<View>(R.id.tvClearAll)!!)
            host.idle()
            assertEquals(View.VISIBLE, inbox.findViewById<View>(R.id.flEmptyListPush)!!.visibility)
            host.click(inbox.findViewById<View>(R.id.btnGoToRating)!!)
            // The empty state's button sets RESULT_OK; once delivered, StartActivity is expected
            // to show the copier screen.
            assertEquals(Activity.RESULT_OK, shadowOf(inbox).resultCode)
        }
        assertTrue(AppHost.shownFragments(start).toString(), MainCopierFragment::class.java.simpleName in AppHost.shownFragments(start))
    }
}
