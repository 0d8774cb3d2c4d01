/*
 * Full-screen dialog that displays an example payment-proof image loaded with Picasso from the URL
 * string given to newInstance. A progress view shows while the image loads and is hidden on either
 * success or failure. The close button dismisses the dialog.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseFullscreenDialog
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.dialog_payment_proof_example.*

class DepositPaymentProofExampleDialog : BaseFullscreenDialog(){
    companion object{
        private const val EXAMPLE_URI = "example_uri"

        fun newInstance(uriString: String) : DepositPaymentProofExampleDialog{
            return DepositPaymentProofExampleDialog().apply {
                arguments = Bundle().apply {
                    // Stored as a Serializable, and read back with getSerializable plus a cast to
                    // String.
                    putSerializable(EXAMPLE_URI, uriString)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_payment_proof_example, container, false)

    // Removes the title bar and makes the window background transparent, so only the inflated
    // layout is visible.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
        return dialog
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Zooming is turned off, so the image can only be viewed, not pinched.
        photoView.setZoomable(false)
        // A missing argument or a non-String value skips loading entirely, and the progress view
        // is never shown.
        arguments?.getSerializable(EXAMPLE_URI)?.let { uri ->
            (uri as? String)?.let {
                progress.visibility = View.VISIBLE
                // If loading fails, Picasso shows the fallback proof icon. Both callbacks hide the
                // progress view.
                Picasso.get()
                    .load(it)
                    .error(R.drawable.ic_pproof_icon)
                    .into(photoView, object : Callback {
                        override fun onSuccess() {
                            progress.visibility = View.GONE
                        }

                        override fun onError(e: Exception) {
                            progress.visibility = View.GONE
                        }
                    })
            }
        }
        closeButton.setOnClickListener { dismiss() }
    }

}
