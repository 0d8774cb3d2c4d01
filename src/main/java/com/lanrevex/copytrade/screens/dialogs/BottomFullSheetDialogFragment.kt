/*
 * Base for bottom-sheet dialogs that open fully expanded at full screen height and can't be closed
 * by back press, outside tap or dragging down. It also gives subclasses a helper that hides the
 * soft keyboard and drops focus. All setup happens in onStart, once the dialog and its sheet
 * container exist.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanrevex.copytrade.R

open class BottomFullSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = this.dialog
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Returns early if there is no dialog or no Material sheet container, leaving height and
        // behavior untouched.
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet) ?: return
        val layoutParams: ViewGroup.LayoutParams? = bottomSheet.layoutParams
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheet)
        behavior.run {
            state = BottomSheetBehavior.STATE_EXPANDED
            val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        // Forcing the expanded state as soon as a drag begins stops the user from
                        // pulling the sheet down to hide it.
                        state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            }
            setBottomSheetCallback(bottomSheetCallback)
        }
    }

    protected fun hideKeyBoard() {
        // Any failure, including the cast throwing when there is no dialog context, is ignored,
        // and focus is still cleared below.
        try {
            val inputMethodManager =
                dialog?.context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                dialog?.currentFocus?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        } catch (e: Exception) {
        }
        dialog?.currentFocus?.clearFocus()
    }
}
