/*
 * Confirms that the copy proportion was changed, showing the new ratio and a button that closes
 * the sheet. The ratio travels in the arguments under "ratio". onCreateView reads it back and
 * builds and wires the whole view there.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseFragment

class EditSubscriptionSuccessBottomDialog : BottomFullSheetDialogFragment() {
    companion object {
        fun newInstance(fragment: BaseFragment, ratio: Int): EditSubscriptionSuccessBottomDialog {
            val args = Bundle()
            args.putInt("ratio", ratio)
            val bottomSheetDialog = EditSubscriptionSuccessBottomDialog()
            bottomSheetDialog.arguments = args
            return bottomSheetDialog
        }
    }

    private var myView:View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)
        myView = inflater.inflate(R.layout.dialog_edit_subscription_success, container, true)

        // A missing key yields 1. The value is inserted as "x" plus the number into the
        // copy_proportion_is_changed format string, so ratio 3 shows "x3".
        val ratio = arguments?.getInt("ratio", 1)
        myView?.findViewById<TextView>(R.id.tvRatio)?.text = String.format(getString(R.string.copy_proportion_is_changed), "x$ratio")

        myView?.findViewById<MaterialButton>(R.id.btnConfirm)?.setOnClickListener {
            this.dismiss()
        }

        return myView
    }
}
