/*
 * Shared steps for the copy-trade tests, written as extensions on AppHost, StartActivity and View.
 * They find the front fragment, switch the copier area's bottom tabs, read nicknames from a list,
 * and reach a subscription's options tab or a button in a dialog. Each step that changes the
 * screen calls idle before returning, so callers can read the result at once.
 */
package com.lanrevex.copytrade.copytrade

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.find
import com.lanrevex.copytrade.tapText
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.perfomance.MyPerformanceFragment
import com.lanrevex.copytrade.screens.perfomance.tabs.MyMasterOptionsFragment

/** The top fragment the activity shows. */
fun StartActivity.topFragment(): Fragment = supportFragmentManager.fragments.last { it.isVisible }

/** The copier area's bottom tab [i]. */
fun AppHost.copierTab(activity: StartActivity, i: Int) {
    // getTabAt returns null for an index past the last tab, and the !! makes that fail the step.
    activity.requireViewById<TabLayout>(R.id.tlCopierBotMenu).getTabAt(i)!!.select()
    idle()
}

/** The nicknames the rows of [list] show, top to bottom. */
fun View.rowNicks(list: Int): List<String> = requireViewById<RecyclerView>(list).let { rv ->
    (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tvMasterNick)?.text?.toString() }
}

/** Taps a subscription row in Investments, then the details screen's options tab. */
fun AppHost.openOptions(activity: StartActivity, nick: String): View {
    tapText(activity.find(MyPerformanceFragment::class.java)!!.requireView(), nick)
    return optionsTab(activity)
}

/** The options tab of the details screen on top. */
fun AppHost.optionsTab(activity: StartActivity): View {
    // Index 2 of the details pager is the options tab. Setting currentItem switches pages without
    // a swipe, and idle lets the page fragment attach before find looks for it.
    activity.topFragment().requireView().requireViewById<ViewPager>(R.id.vpPerformanceTabs).currentItem = 2
    idle()
    return activity.find(MyMasterOptionsFragment::class.java)!!.requireView()
}

/** Taps the button that reads [text] in the dialog the app shows now. */
fun AppHost.tapInDialog(activity: StartActivity, cls: Class<out DialogFragment>, text: String) {
    // Taps inside the dialog window's decor view, because a dialog's content sits in its own
    // window, outside the activity's view tree.
    tapText(activity.find(cls)!!.requireDialog().window!!.decorView, text)
}
