package com.lanrevex.copytrade

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lanrevex.copytrade.screens.SplashActivity
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.utils.AppConstant
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiServer
import java.io.File

/**
 * Does the host's part for tests and the start command: starts the server stand-in, launches
 * SplashActivity as the launcher would, and starts each activity that the app asks for.
 */
class AppHost(port: Int = 0) {
    val server: ApiServer = ApiServer.start(port)

    /** Splash, then the StartActivity it opens, pointed at this host's server. */
    fun start(): StartActivity {
        // A device creates the manifest's content providers before the app starts; Robolectric
        // only on first use. PicassoProvider gives Picasso.get() its context.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle()
        // The remote defaults name 127.0.0.1:8080; this host's server may listen elsewhere.
        AppConstant.BASE_URL = "http://127.0.0.1:${server.port}/api/"
        AppConstant.WEBVIEW_URL = "http://127.0.0.1:${server.port}"
        AppConstant.CPA_BASE_URL = "http://127.0.0.1:${server.port}/cpa/"
        return launchNext() as StartActivity
    }

    /** Creates and shows the activity that the app started last. */
    fun launchNext(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return activity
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
