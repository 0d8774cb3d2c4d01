/*
 * Helpers shared by the settings tests as AppHost extensions. startAs prepares the MIME map, signs
 * in and waits for the profile to load. openFromDrawer fires a drawer item and returns the
 * activity it started.
 */
package com.lanrevex.copytrade.settings

import android.app.Activity
import android.webkit.MimeTypeMap
import android.widget.TextView
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.di.DataManager
import com.lanrevex.copytrade.startSignedIn
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.settings.SettingsActivity
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A signed-in user's start: the token the sign-in would have stored, then the app's own start. */
fun AppHost.startAs(email: String): StartActivity {
    // A device knows these types; Robolectric's MimeTypeMap starts empty.
    listOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "pdf" to "application/pdf")
        .forEach { (ext, type) -> shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(ext, type) }
    // DataManager comes from the app's Kodein container, so the wait checks the same profile the
    // screens use.
    val dataManager = (RuntimeEnvironment.getApplication() as App).kodein.direct.instance<DataManager>()
    // Returns only once the profile is loaded, so callers can read profile views at once.
    return startSignedIn(email).also { await { dataManager.userProfile != null } }
}

/** Drawer item -> the activity the app starts for it. */
fun AppHost.openFromDrawer(start: StartActivity, itemId: Int): Activity {
    start.onNavigateAction(itemId)
    idle()
    // The wait applies only to SettingsActivity, holding until its name field has text. For any
    // other activity, or if tvName is missing, the null-safe chain yields true and the wait ends
    // at once.
    return launchNext().also { a -> await { (a as? SettingsActivity)?.findViewById<TextView>(R.id.tvName)?.text?.isNotEmpty() ?: true } }
}

