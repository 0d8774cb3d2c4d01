/*
 * Asks the user to confirm requesting a new device validation code. newInstance stores the
 * optional listener on dialogCallback. Cancel only dismisses the dialog. Request new code
 * dismisses it and then calls dialogResult with null, so the callback carries no data, and without
 * a listener that button behaves like Cancel.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseDialog

class DeviceValidateResendCodeDialog : BaseDialog() {
    companion object {
        fun newInstance(listener: DialogCallback? = null): DeviceValidateResendCodeDialog {
            val dialog = DeviceValidateResendCodeDialog()
            dialog.dialogCallback = listener
            return dialog
        }
    }

    private lateinit var views: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        views = inflater.inflate(R.layout.dialog_device_validate_resend_code, container, true)
        return views
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<MaterialButton>(R.id.btnRequestNewCode).setOnClickListener {
            dismiss()
            dialogCallback?.dialogResult(null)
        }
    }
}
