package com.lanrevex.copytrade.start

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.StartActivity

/** Runs the main looper until [done] holds or the time is up (the server answers on other threads). */
fun AppHost.idleUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) idle(2)
}

/** The app's start with a session stored from an earlier sign-in of this user. */
fun AppHost.startSignedIn(email: String): StartActivity {
    Pref.save("token", server.state.issueToken(server.state.userByEmail(email)!!))
    return start()
}

/** The fragment of this class that the activity (or a fragment of it) holds, if it is added. */
fun <T : Fragment> FragmentActivity.fragment(cls: Class<T>): T? {
    fun search(fragments: List<Fragment>): Fragment? = fragments.firstOrNull { cls.isInstance(it) && it.isAdded }
        ?: fragments.firstNotNullOfOrNull { search(it.childFragmentManager.fragments) }
    return search(supportFragmentManager.fragments)?.let { cls.cast(it) }
}

fun FragmentActivity.shows(cls: Class<out Fragment>) = fragment(cls)?.isResumed == true
