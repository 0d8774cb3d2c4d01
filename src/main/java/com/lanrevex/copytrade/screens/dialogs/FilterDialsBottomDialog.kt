/*
 * Lets the user pick a sort option for deals from a radio group and reports the choice to the
 * fragment that opened the sheet. newInstance stores the current option in the arguments and sets
 * the caller as target fragment. onCreateView pre-checks the radio button whose tag matches that
 * option. Any later change records the new button and closes the sheet. onDestroy sends the
 * recorded button's tag under "sort" with REQUEST_CODE_SORT_CHANGED.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.LocalizationUtils

class FilterDialsBottomDialog : BottomSheetDialogFragment() {
    private var myView:View? = null
    /**
     * The button whose tag becomes the result. It starts as the pre-selected button and is
     * replaced on each change.
     */
    private var lastButton: AppCompatRadioButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogThemeTransparent)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)
        myView = inflater.inflate(R.layout.dialog_sort_deals, container, true)

        // The direction is set opposite to the locale: LTR when the app is in RTL, RTL otherwise.
        myView?.findViewById<RadioGroup>(R.id.rgSortDialog)?.layoutDirection = if(LocalizationUtils.isRTL()) RadioGroup.LAYOUT_DIRECTION_LTR else RadioGroup.LAYOUT_DIRECTION_RTL

        // Buttons are matched by tag, not by id, with "all" used when no option was passed. The !!
        // on the next line requires a button with that tag to exist in the layout.
        myView?.findViewById<RadioGroup>(R.id.rgSortDialog)?.findViewWithTag<AppCompatRadioButton>(this.arguments?.getString("activeStatus", "all"))?.isChecked = true
        onClickRadioButton(myView?.findViewById<RadioGroup>(R.id.rgSortDialog)?.findViewWithTag(this.arguments?.getString("activeStatus", "all"))!!)

        // Registered after the initial check, so pre-selecting a button does not fire this
        // listener and dismiss the sheet at once.
        myView?.findViewById<RadioGroup>(R.id.rgSortDialog)?.setOnCheckedChangeListener { group, checkedId ->
            onClickRadioButton(group.findViewById(checkedId))
            dismiss()
        }
        return myView
    }

    private fun onClickRadioButton(it: AppCompatRadioButton?){
        lastButton = it
    }

    override fun onDestroy() {
        // This runs on every destroy, so closing without a new choice returns the initial tag. A
        // null lastButton would send the text "null".
        val intent = Intent()
        intent.putExtra("sort", lastButton?.tag.toString())
        this.targetFragment?.onActivityResult(AppConstant.REQUEST_CODE_SORT_CHANGED, Activity.RESULT_OK, intent)
        super.onDestroy()
    }

    companion object{
        fun newInstance(fragment: BaseFragment, activeStatus: String): FilterDialsBottomDialog {
            val args = Bundle()
            args.putString("activeStatus", activeStatus)
            val bottomSheetDialog = FilterDialsBottomDialog()
            bottomSheetDialog.arguments = args
            bottomSheetDialog.setTargetFragment(fragment, AppConstant.REQUEST_CODE_SORT_CHANGED)
            return bottomSheetDialog
        }
    }
}
