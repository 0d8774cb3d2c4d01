package com.lanrevex.copytrade

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.navigation.NavigationView
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.SplashActivity
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.authentication.login.SignInFragment
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.AppDatabase
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.api.ApiServer
import java.io.File
import java.time.Duration

/**
 * Does the host's part for tests and the start command: starts the server stand-in, launches
 * SplashActivity as the launcher would, and starts each activity that the app asks for.
 */
class AppHost(port: Int = 0) {
    val server: ApiServer = ApiServer.start(port)

    init {
        // AppDatabase keeps its instance in a static, which outlives each test's application.
        AppDatabase.destroyDataBase()
        App.db = AppDatabase.getAppDataBase(RuntimeEnvironment.getApplication())
        // So does the activity that an earlier test left open: a new process has none.
        App.currentActivity = null
        // And FileProvider's paths, which name an earlier test's files folder.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
        // So does Material's Snackbar queue: a message left showing by an earlier test would hold back new ones.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null)
    }

    /** Splash (started with [intent], as a tapped link starts it), then the StartActivity it opens, pointed at this host's server. */
    fun start(intent: Intent? = null): StartActivity {
        // A device creates the manifest's content providers before the app starts; Robolectric
        // only on first use. PicassoProvider gives Picasso.get() its context.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        idle()
        // The remote defaults name 127.0.0.1:8080; this host's server may listen elsewhere.
        AppConstant.BASE_URL = "http://127.0.0.1:${server.port}/api/"
        AppConstant.WEBVIEW_URL = "http://127.0.0.1:${server.port}"
        AppConstant.CPA_BASE_URL = "http://127.0.0.1:${server.port}/cpa/"
        return launchNext() as StartActivity
    }

    private var launched: ActivityController<out Activity>? = null

    /** Creates and shows the activity that the app started last. */
    fun launchNext(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        launched = Robolectric.buildActivity(cls, intent).setup()
        idle()
        return launched!!.get()
    }

    /**
     * Stops the activity that launchNext showed last and builds a new one from its saved state, as
     * when the system ended the app in the background and the user comes back to it.
     */
    fun restoreAfterProcessDeath(): StartActivity {
        val state = Bundle()
        val old = launched!!.pause().stop().saveInstanceState(state)
        old.destroy()
        launched = Robolectric.buildActivity(StartActivity::class.java, old.get().intent).setup(state)
        idle()
        return launched!!.get() as StartActivity
    }

    /** Runs the main looper while the app's background calls come back. */
    fun idle(rounds: Int = 20) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun stop() = server.stop()

    companion object {
        fun visibleTexts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            else -> emptyList()
        }

        fun shownFragments(activity: FragmentActivity): List<String> =
            activity.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass.simpleName }

        fun screenshot(activity: Activity, file: File) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}

/** The seed's first user, as the server holds her. */
val AppHost.alice get() = server.state.userByEmail("alice@example.com")!!

/** Starts with a session token the server issued, stored where AppApiHelper stores it after a sign-in. */
fun AppHost.startSignedIn(email: String = "alice@example.com"): StartActivity {
    Pref.save("token", server.state.issueToken(server.state.userByEmail(email)!!))
    return start()
}

/** Signs in as a user does (a guest start unless given): the drawer's sign-in button, then the sign-in form. */
fun AppHost.signIn(email: String = "alice@example.com", password: String = "alice-pass1", activity: StartActivity = start()): StartActivity {
    activity.requireViewById<NavigationView>(R.id.nav_view).requireViewById<View>(R.id.btnMenuSignIn).performClick()
    idle()
    activity.requireViewById<EditText>(R.id.etLogin).setText(email)
    activity.requireViewById<EditText>(R.id.etPassword).setText(password)
    activity.requireViewById<View>(R.id.btLogin).performClick()
    idle(40)
    return activity
}

/** A cold start from a tapped link: the activity that the system finds for it, started with it. */
fun AppHost.openLink(link: String): StartActivity {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
    val found = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(intent, 0).single().activityInfo
    return start(intent.setClassName(found.packageName, found.name))
}

/** A start on a device that has had an account: the sign-in screen. */
fun AppHost.openSignIn(): StartActivity {
    Pref.hasAccount = true
    val activity = start()
    await { activity.shows(SignInFragment::class.java) }
    return activity
}

/** Lets [ms] of main-thread time pass (debounce timers, delayed reloads, animations), then idles. */
fun AppHost.wait(ms: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    idle()
}

/** Taps a drawer item. */
fun AppHost.tapDrawer(activity: StartActivity, itemId: Int) {
    activity.requireViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
    idle()
}

/** Runs the main looper until [done] holds or the time is up (the server answers on other threads). */
fun AppHost.await(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) idle(1)
    idle()
}

/** The added fragment of this class, nested ones included; the screen on top first (screens left behind may stay added). */
fun <T : Fragment> FragmentActivity.find(cls: Class<T>): T? {
    fun walk(list: List<Fragment>): Fragment? = list.firstNotNullOfOrNull { f ->
        if (cls.isInstance(f) && f.isAdded) f else if (f.isAdded) walk(f.childFragmentManager.fragments) else null
    }
    val top = supportFragmentManager.fragments.lastOrNull { it.isVisible }
    return cls.cast(top?.let { walk(listOf(it)) } ?: walk(supportFragmentManager.fragments))
}

/** Every fragment the activity holds, nested ones included. */
fun FragmentActivity.allFragments(): List<Fragment> {
    fun walk(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + walk(it.childFragmentManager) }
    return walk(supportFragmentManager)
}

fun FragmentActivity.shows(cls: Class<out Fragment>) = find(cls)?.isResumed == true

/** The screen on top (not a page nested in it) is of this class. */
fun FragmentActivity.showsOnTop(cls: Class<out Fragment>) = supportFragmentManager.fragments.any { cls.isInstance(it) && it.isResumed }

/** The first shown TextView under this view whose text is [text]. */
fun View.textView(text: String): TextView? = when {
    !isShown -> null
    this is TextView && this.text?.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).textView(text) }
    else -> null
}

/** Taps the row (the nearest clickable ancestor) that shows [text]. */
fun AppHost.tapText(root: View, text: String) {
    var v: View? = root.textView(text) ?: error("no \"$text\" in ${AppHost.visibleTexts(root)}")
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    v!!.performClick()
    idle()
}

fun <T : View> View.at(id: Int): T = findViewById<T>(id)!!
fun <T : View> View.tagged(tag: String): T = findViewWithTag<T>(tag)!!

/** Taps the view, then lets the app answer. */
fun AppHost.click(view: View?) {
    view!!.performClick()
    idle()
}

fun AppHost.tap(root: View, id: Int) {
    root.requireViewById<View>(id).performClick()
    idle()
}
