/*
 * Base for bottom-sheet dialog fragments. Dependencies come through Kodein from the app context,
 * and the caller sets up to two untyped arguments and a callback before showing. On start the
 * sheet is sized to wrap its content, and after layout its peek height is set to the measured
 * content height so it opens at full content height. Pausing dismisses it.
 */
package com.lanrevex.copytrade.screens.base

import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.di.DataManager
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

abstract class BaseBottomSheepDialog : BottomSheetDialogFragment(), KodeinAware {

    /**
     * App.context is read with !! when the fragment is constructed, so it must already be set
     * (BaseActivity.attachBaseContext does this).
     */
    override val kodein by closestKodein(App.context!!)

    protected val dataManager: DataManager by instance()
    protected var argumentObject: Any? = null
    protected var argumentObject2: Any? = null
    protected var dialogCallback: DialogCallback? = null

    /**
     * arg2 defaults to null, so a one-argument call also clears any earlier second argument.
     */
    fun addArgument(arg: Any, arg2: Any? = null) {
        argumentObject = arg
        argumentObject2 = arg2
    }

    fun addCallback(callback: DialogCallback) {
        dialogCallback = callback
    }

    fun toast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null) {
            // If the sheet view is not found, no height is changed.
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            val layoutParams = bottomSheet?.layoutParams
            layoutParams?.height =
                WindowManager.LayoutParams.WRAP_CONTENT //set bottom sheet height programmatically
        }

        val contentView = view
        // Posting defers the work until after layout, so measuredHeight is known. The casts
        // require the parent to carry CoordinatorLayout params with a BottomSheetBehavior;
        // otherwise a ClassCastException is thrown.
        contentView?.post {
            val parent = contentView.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior
            val bottomSheetBehavior = behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.setPeekHeight(contentView.measuredHeight)

        }
    }

    override fun onPause() {
        super.onPause()
        dismiss()
    }
}
