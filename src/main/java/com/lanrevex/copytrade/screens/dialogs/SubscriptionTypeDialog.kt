/*
 * Shows a help dialog with bottom sheet styling that explains the copy multiplier subscription
 * types. It fills three labels with their explanations and closes on the close button or when the
 * fragment pauses. The style is set in onCreate, which runs before the dialog window is built.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseDialog

class SubscriptionTypeDialog : BaseDialog() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the dialog is created, or the transparent bottom sheet theme does
        // not apply.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogThemeTransparent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.dialog_subscription_type, container, true)

        view.findViewById<MaterialButton>(R.id.flClose).setOnClickListener {
            dismiss()
        }

        // Each multiplier tier, x1, x2 and x3, gets its text from a string resource.
        view.findViewById<TextView>(R.id.tvEqualSub).text = getString(R.string.when_copy_x1)
        view.findViewById<TextView>(R.id.tvDoubleSub).text = getString(R.string.when_copy_x2)
        view.findViewById<TextView>(R.id.tvTripleSub).text = getString(R.string.when_copy_x3)

        return view
    }

    override fun onPause() {
        super.onPause()
        // Closes the dialog whenever the fragment pauses, such as when the app goes to the
        // background, so it does not stay open across a pause.
        dialog?.dismiss()
    }
}
