/*
 * Shows a single message, passed to newInstance, as the title of a dialog whose only button closes
 * it. newInstance stores the text in errorMessage and onViewCreated copies it into tvTitle, so the
 * text must be set before the view is created.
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

class DeviceValidateResendWaitDialog : BaseDialog() {
    companion object {
        fun newInstance(error: String): DeviceValidateResendWaitDialog {
            val dialog = DeviceValidateResendWaitDialog()
            dialog.errorMessage = error
            return dialog
        }
    }

    private lateinit var views: View
    /**
     * Filled by newInstance and read once in onViewCreated; changing it later does not update the
     * title already shown.
     */
    private var errorMessage = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        views = inflater.inflate(R.layout.dialog_device_validate_resend_wait, container, true)
        return views
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvTitle).text = errorMessage
        requireView().findViewById<MaterialButton>(R.id.btnGotIt).setOnClickListener {
            dismiss()
        }
    }
}
