/*
 * Coordinates selection among option buttons anywhere below it. A button's click lands in
 * onButtonClick, which unselects every other button in the subtree, selects the clicked one, then
 * tells the shared listener.
 */
package com.lanrevex.copytrade.customs.radiobutton

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Holds BaseCustomRadioButtons and keeps exactly one of them selected: the last one clicked.
 * Every click is reported to the one listener set through the companion, with the clicked button.
 */
class CustomRadioGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    internal fun onButtonClick(button: BaseCustomRadioButton) {
        unselectAll(this, button)
        button.setButtonToSelectedState()
        listener?.onClick(button)
    }

    /**
     * Goes depth first over the subtree, recursing into plain ViewGroups but stopping at a button,
     * so a button's own child views are not searched.
     */
    private fun unselectAll(group: ViewGroup, except: BaseCustomRadioButton) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is BaseCustomRadioButton) {
                if (child !== except) child.setButtonToUnselectedState()
            } else if (child is ViewGroup) {
                unselectAll(child, except)
            }
        }
    }

    companion object {
        /**
         * Null until the first call, so earlier clicks only change selection.
         */
        private var listener: OnCustomRadioButtonListener? = null

        /**
         * One listener for all groups; a screen sets its own when it opens.
         */
        fun setOnClickListener(listener: OnCustomRadioButtonListener) {
            this.listener = listener
        }
    }
}
