/*
 * Manages the app bar of a BaseActivity: the title text, the shadow, which toolbar menu action is
 * shown, and whether the navigation button goes back or opens the drawer. A ValueAnimator running
 * from 0 to 1 feeds its value into the StartActivity toggle's onDrawerSlide, so the toggle is
 * driven while the drawer itself stays put. The current navigation mode is stored as a string tag
 * on the toolbar view. enableToolbarButtonBack and onDrawerSlide both read that tag.
 */
package com.lanrevex.copytrade.screens.base

import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.AppBarLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.utils.LocalizationUtils
import com.lanrevex.copytrade.utils.Utils

class ToolbarBuilder(private var activity: BaseActivity?)
    : DrawerLayout.DrawerListener {

    /**
     * The animation runs forward when back mode turns on and in reverse when drawer mode returns;
     * init sets it to 300 ms with deceleration.
     */
    private var anim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

    init {
        anim.addUpdateListener {
            // The drawer layout is looked up on every frame. If it is missing, or the activity is
            // not a StartActivity, the frame does nothing.
            val layout = activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
            if (layout != null) {
                (activity as? StartActivity)?.toggle?.onDrawerSlide(layout, anim.animatedValue as Float)
            }
        }
        anim.interpolator = DecelerateInterpolator()
        anim.duration = 300
        // Without this registration, onDrawerSlide is never called.
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.addDrawerListener(this@ToolbarBuilder)
    }

    fun enableShadowAppbar(enable: Boolean) {
        activity?.findViewById<AppBarLayout>(R.id.appbar)?.outlineProvider =
                if (enable) ViewOutlineProvider.BACKGROUND else null
    }

    fun enableButtonsToolbar(@IdRes idButtonOrNull: Int? = null, action: (() -> Unit)? = null) {
        // All five known actions are hidden first, so at most the one requested item stays
        // visible. A null or unknown id leaves none of them shown.
        activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_update)?.isVisible = false
        activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_search_master)?.isVisible = false
        activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_bonus_settings)?.isVisible = false
        activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_shop_help)?.isVisible = false
        activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.action_write_to_us)?.isVisible = false
        if (idButtonOrNull != null && activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(idButtonOrNull) != null) {
            activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(idButtonOrNull)?.isVisible = true
            activity?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(idButtonOrNull)?.setOnMenuItemClickListener {
                action?.invoke()
                // Returning true marks the click as handled.
                true
            }
        }
    }

    fun updateToolbarTitle(title: String?): ToolbarBuilder {
        // A null title clears both title views instead of leaving the old text in place.
        if (title == null) {
            setToolbarTitle("")
        } else {
            setToolbarTitle(title)
        }
        return this
    }

    private fun setToolbarTitle(title: String) {
        activity?.findViewById<Toolbar>(R.id.toolbar)?.title = title
        activity?.findViewById<TextView>(R.id.tvToolbarTitle)?.text = title
    }

    // The toolbar tag records whether the back navigation mode is currently active
    fun enableToolbarButtonBack(navigationTypeBack: Boolean) {
        if (navigationTypeBack) {
            activity?.setBackMenuIcon()
            // Only a change of mode starts the animation and rebinds the click. The tag starts out
            // unset, so the first back call always animates, while a first non-back call only sets
            // the burger icon.
            if (activity?.findViewById<Toolbar>(R.id.toolbar)?.tag != ALREADY_ENABLE){
                anim.start()
                activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                    activity?.onBackPressed()
                }
                activity?.findViewById<Toolbar>(R.id.toolbar)?.tag = ALREADY_ENABLE
            }
        } else {
            activity?.setBurgerMenuIcon()
            if (activity?.findViewById<Toolbar>(R.id.toolbar)?.tag == ALREADY_ENABLE){
                anim.reverse()
                activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                    Utils.hideKeyBoard(activity)
                    // The drawer opens from the right edge in right-to-left layouts and from the
                    // left edge otherwise.
                    if (LocalizationUtils.isRTL()){
                        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(Gravity.RIGHT)
                    } else {
                        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(Gravity.LEFT)
                    }
                }
                activity?.findViewById<Toolbar>(R.id.toolbar)?.tag = NO_ALREADY_ENABLE
            }
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
        //Empty
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // An offset of 0 is reported when the drawer is fully closed. While back mode is on, this
        // reruns the forward animation from 0.
        if (activity?.findViewById<Toolbar>(R.id.toolbar)?.tag == ALREADY_ENABLE && slideOffset == 0f){
            anim.start()
        }
    }

    override fun onDrawerOpened(drawerView: View) {
        //Empty
    }

    override fun onDrawerClosed(drawerView: View) {
        //Empty
    }

    companion object {
        /**
         * Any tag other than ALREADY_ENABLE, including the initial null, counts as drawer mode.
         */
        private const val ALREADY_ENABLE = "is_enable"
        private const val NO_ALREADY_ENABLE = "no_enable"
    }
}
