/*
 * Shows a verification help dialog with a white rounded background that closes when the user taps
 * its got-it button.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseDialog

class VerificationHelpDialog : BaseDialog() {
    /**
     * Holds the inflated layout; it is set in onCreateView and must not be read before then.
     */
    private lateinit var views: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        // Applied only if the dialog window already exists; it replaces the default window
        // background with a white one with rounded corners.
        dialog?.window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                App.context,
                R.drawable.background_white_radius_20
            )
        )

        views = inflater.inflate(R.layout.dialog_verification_help, container, true)
        return views
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is attached here, after the view exists, so requireView does not throw.
        requireView().findViewById<MaterialButton>(R.id.btnGotIt).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        /**
         * Takes no arguments, because the dialog needs no data.
         */
        fun newInstance() =
            VerificationHelpDialog()
    }
}
