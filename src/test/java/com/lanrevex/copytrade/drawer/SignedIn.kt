package com.lanrevex.copytrade.drawer

import android.view.View
import android.widget.EditText
import com.google.android.material.navigation.NavigationView
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.StartActivity

/** Starts with a session token the server issued, stored where AppApiHelper stores it after a sign-in. */
fun AppHost.startSignedIn(email: String = "alice@example.com"): StartActivity {
    Pref.save("token", server.state.issueToken(server.state.userByEmail(email)!!))
    return start()
}

/** Signs in as a user does: the drawer's sign-in button, then the sign-in form. */
fun AppHost.signInThroughTheApp(activity: StartActivity, email: String, password: String) {
    activity.requireViewById<NavigationView>(R.id.nav_view).requireViewById<View>(R.id.btnMenuSignIn).performClick()
    idle()
    activity.requireViewById<EditText>(R.id.etLogin).setText(email)
    activity.requireViewById<EditText>(R.id.etPassword).setText(password)
    activity.requireViewById<View>(R.id.btLogin).performClick()
    idle()
}

/** Taps a drawer item. */
fun AppHost.tapDrawer(activity: StartActivity, itemId: Int) {
    activity.requireViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
    idle()
}
