/*
 * Collects app-wide helpers that run from the application context: opening links, launching
 * trading apps by package or deep link, hiding the keyboard, loading images, colouring the status
 * bar and gating the rate-us dialog. Launch requests fall back step by step. A deep link falls
 * back to runApp, runApp falls back to a store page opened through startBrowser, and failures
 * there end in a toast. The rate-us counter and postponement time live in Pref, so they persist
 * across runs.
 */
package com.lanrevex.copytrade.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.dialogs.RateUsDialog
import com.squareup.picasso.Picasso

import java.util.Date

import org.json.JSONObject

object Utils {

    fun startBrowser(url: String, linkErrorMessage: String? = null) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse(url)
            App.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                App.context,
                linkErrorMessage ?: App.context.getString(R.string.error_link_no_app),
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: Throwable) {
            Toast.makeText(App.context, App.context.getString(R.string.default_error), Toast.LENGTH_SHORT)
                .show()
        }
    }

    fun hideKeyBoard(context: Activity?) {
        if (context != null) {
            // Nothing happens when there is no activity or nothing holds focus, because the window
            // token comes from the focused view.
            if (context.currentFocus == null) return
        } else {
            return
        }
        try {
            val imm: InputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(context.currentFocus!!.windowToken, 2)
        } catch (e: Exception) {
        }
        // Focus is cleared even if hiding threw, because failures above are swallowed.
        context.currentFocus?.clearFocus()
    }

    private val uri =
        arrayOf("net.metaquotes.metatrader4", "net.metaquotes.metatrader5", "com.lanrevex.copytrade.ct")
    private val schemes = arrayOf("metatrader4", "metatrader5", "")
    private val servers = hashMapOf(
        "real" to "LanreVex-Real",
        "demo" to "LanreVex-Demo"
    )

    fun runApp(nameApp: String) {
        val selectUri = when (nameApp) {
            AppConstant.PLATFORM_NAMES[0] -> uri[0]
            AppConstant.PLATFORM_NAMES[1] -> uri[1]
            AppConstant.PLATFORM_NAMES[2] -> uri[2]
            else -> uri[0]
        }
        val intent = App.context.packageManager.getLaunchIntentForPackage(selectUri)
        if (intent != null) {
            App.context.startActivity(intent)
        } else {
            // The package is not installed, so its store page is opened by package id instead.
            startBrowser("https://play.google.com/store/apps/details?id=${selectUri}")
        }
    }

    fun runTradersPlatform(nameApp: String? = "", login: String? = null, server: String? = "") {
        val selectScheme = when (nameApp) {
            AppConstant.PLATFORM_NAMES[0] -> schemes[0]
            AppConstant.PLATFORM_NAMES[1] -> schemes[1]
            AppConstant.PLATFORM_NAMES[2] -> schemes[2]
            else -> {
                ""
            }
        }
        // Only the keys "real" and "demo" map to a server; any other value, or null, gives null.
        val selectServer = servers[server]
        // Any missing piece drops to a plain app launch. The third platform's scheme is empty, so
        // it always takes this path, and a null nameApp does nothing at all.
        if (selectScheme.isEmpty() || login.isNullOrEmpty() || selectServer.isNullOrEmpty()) {
            nameApp?.let { runApp(it) }
            return
        }
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            data = Uri.parse("${selectScheme}://account/?login=${login}&server=${selectServer}")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            ContextCompat.startActivity(App.context, intent, null)
        } catch (e: ActivityNotFoundException) {
            nameApp?.let { runApp(it) }
        }
    }

    fun checkBalanceIsEmpty(balance: String?): String {
        return if (balance.isNullOrEmpty()) "0" else balance
    }

    fun loadCircleImage(iv: ImageView, url: String, act: Activity, circle: Boolean = false) {
        try {
            when {
                // A URL whose last path segment contains .svg in any case, such as .../logo.SVG,
                // goes to loadCoil with the circle flag. Other URLs go to Picasso, cropped by
                // CircleTransform when circle is true.
                Uri.parse(url).lastPathSegment.toString().lowercase().contains(".svg") -> {
                    iv.loadCoil(imageUri = url, circle = circle)
                }
                circle -> {
                    Picasso.get().load(url).transform(CircleTransform()).into(iv)
                }
                else -> {
                    Picasso.get().load(url).into(iv)
                }
            }
        } catch (e: Exception) {
            Log.d("Exception", e.toString())
        }
    }

    fun changeStatusBar(activity: Activity, cilorId: Int) {
        val window: Window = activity.window
        // System bar backgrounds must be drawn and translucent status cleared, otherwise
        // statusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = ContextCompat.getColor(App.context, cilorId)
    }

    fun showRateUs(manager: FragmentManager?, tag: String) {
        if (Pref.retaUsDontShow) return

        if (tag == "start") {
            // Each start-triggered call bumps the persisted counter. For example, a stored 9
            // becomes 10, and 10 % 10 == 0 shows the dialog; other triggers skip counting.
            val launchCount = Pref.launchCount + 1
            Pref.save("launch_count", launchCount)
            if (launchCount % 10 == 0) {
                // This is 28 days in milliseconds, 2,419,200,000, which overflows Int, hence the
                // Long literal.
                present(28L * 24 * 3600000, tag, manager)
            }
        } else {
            present(28L * 24 * 3600000, tag, manager)
        }
    }

    // Shows the dialog only if it was never postponed or the postponement interval has passed
    private fun present(interval: Long, trigger: String, manager: FragmentManager?) {
        if (Pref.rateUsLater == 0L || (Date().time - Pref.rateUsLater) > interval) {
            // The event is tracked before the manager check, so it is logged even when the dialog
            // cannot be shown.
            AnalyticsUtils.trackAmplitudeEvent("Rate Us Showed", JSONObject(mapOf("trigger" to trigger)))
            // Showing a DialogFragment after state is saved throws, so a destroyed or saved
            // manager skips the dialog.
            if (manager != null && !manager.isDestroyed && !manager.isStateSaved) {
                RateUsDialog().show(manager, trigger)
            }
        }
    }

    fun isIdn(): Boolean {
        return Pref.userProfile()?.countryCode == "IDN"
    }
}
