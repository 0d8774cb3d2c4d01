/*
 * Information dialog with a rounded white background whose only control closes it.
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

/**
 * Tips for photographing a document, opened from the photo preview.
 */
class VerificationInfoDialog : BaseDialog() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists when onCreateView runs, so its window background can be
        // replaced here; the drawable is loaded from the application context.
        dialog?.window?.setBackgroundDrawable(
            ContextCompat.getDrawable(App.context, R.drawable.background_white_radius_20)
        )
        // Not attached to the container; the dialog attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_verification_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button only dismisses; no result is passed back.
        view.findViewById<MaterialButton>(R.id.btnGotIt).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        fun newInstance() = VerificationInfoDialog()
    }
}
