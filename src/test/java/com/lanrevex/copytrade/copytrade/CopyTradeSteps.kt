package com.lanrevex.copytrade.copytrade

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.StartActivity

/** Starts the app as a guest and signs in through the drawer's sign-in button and the sign-in form. */
fun AppHost.signIn(email: String = "alice@example.com", password: String = "alice-pass1"): StartActivity {
    val activity = start()
    activity.requireViewById<NavigationView>(R.id.nav_view).requireViewById<View>(R.id.btnMenuSignIn).performClick()
    idle()
    activity.requireViewById<EditText>(R.id.etLogin).setText(email)
    activity.requireViewById<EditText>(R.id.etPassword).setText(password)
    activity.requireViewById<View>(R.id.btLogin).performClick()
    idle(40)
    return activity
}

/** The top fragment the activity shows, and every fragment it holds inside. */
fun StartActivity.topFragment(): Fragment = supportFragmentManager.fragments.last { it.isVisible }

fun <T : Fragment> StartActivity.find(cls: Class<T>): T? {
    fun walk(list: List<Fragment>): Fragment? = list.firstNotNullOfOrNull { f ->
        if (cls.isInstance(f) && f.isAdded) f else if (f.isAdded) walk(f.childFragmentManager.fragments) else null
    }
    // The screen on top first: screens left behind may stay added under it.
    return cls.cast(walk(listOf(topFragment())) ?: walk(supportFragmentManager.fragments))
}

/** The first shown TextView under [root] whose text is [text]. */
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

fun AppHost.tap(root: View, id: Int) {
    root.requireViewById<View>(id).performClick()
    idle()
}
