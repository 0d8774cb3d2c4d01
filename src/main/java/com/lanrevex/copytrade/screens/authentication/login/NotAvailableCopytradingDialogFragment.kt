/*
 * Shows a full-height bottom sheet telling the user that copytrading is not available. It offers a
 * close button and a button that opens the app download address from AppConstant in a browser.
 * Unlike the join sheet, the download button leaves this sheet open after it launches the browser.
 */
package com.lanrevex.copytrade.screens.authentication.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageButton

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.dialogs.BottomFullSheetDialogFragment
import com.lanrevex.copytrade.utils.AppConstant

class NotAvailableCopytradingDialogFragment : BottomFullSheetDialogFragment() {

    companion object {

        fun newInstance(): NotAvailableCopytradingDialogFragment {
            return NotAvailableCopytradingDialogFragment()
        }
    }

    private var myView: View? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        myView = inflater.inflate(R.layout.not_available_copy, container, true)

        // Both views are looked up through the nullable myView, so a missing id just skips wiring
        // that button.
        val signButton = myView?.findViewById<FrameLayout>(R.id.install_button)

        val closeBtn = myView?.findViewById<AppCompatImageButton>(R.id.closeDialog)


        closeBtn?.let {
            it.setOnClickListener { dismiss() }
        }
        signButton?.let {
            it.setOnClickListener {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse(AppConstant.URL_GENERAL_APP_DOWNLOAD)
                startActivity(browserIntent)
            }
        }
        return myView
    }
}
