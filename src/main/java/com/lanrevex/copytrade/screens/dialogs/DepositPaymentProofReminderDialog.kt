/*
 * Reminder dialog that asks the user to upload a payment proof. It reports the choice through
 * dialogCallback as RESULT_UPLOAD or RESULT_SKIP and then dismisses itself. When proof is
 * required, it shows different texts and removes the skip button. When an example URI is given, a
 * button opens DepositPaymentProofExampleDialog as a child dialog. Its configuration is set on
 * fields by newInstance rather than through arguments.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseDialog

class DepositPaymentProofReminderDialog : BaseDialog() {

    companion object {
        /**
         * These strings are what dialogCallback.dialogResult receives, so callers compare against
         * these constants.
         */
        const val RESULT_UPLOAD = "uploadPaymentProof"
        const val RESULT_SKIP = "skipThisStep"

        fun newInstance(
            listener: DialogCallback,
            exampleImageUri: String? = null,
            paymentProofRequired: Boolean = false
        ): DepositPaymentProofReminderDialog {
            val dialog = DepositPaymentProofReminderDialog()
            // Assigned directly to fields, so these values live only in this instance and are not
            // saved with arguments.
            dialog.dialogCallback = listener
            dialog.paymentProofExampleUri = exampleImageUri
            dialog.isPaymentProofRequired = paymentProofRequired
            return dialog
        }
    }

    private var paymentProofExampleUri: String?=null
    private var isPaymentProofRequired:Boolean=false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class's view is discarded; this dialog's own layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_deposit_payment_proof_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnSkipThisStep = view.findViewById<View>(R.id.btnSkipThisStep)
        val tvUploadPaymentProofHelp = view.findViewById<TextView>(R.id.tvUploadPaymentProofHelp)
        val tvTitlePleaseUploadPaymentProof =
            view.findViewById<TextView>(R.id.tvTitlePleaseUploadPaymentProof)
        // When proof is required, the required-proof title and help are shown and skip is hidden,
        // leaving upload as the only result-reporting button.
        if (isPaymentProofRequired) {
            tvTitlePleaseUploadPaymentProof?.text =
                getString(R.string.deposit_upload_payment_proof_title)
            tvUploadPaymentProofHelp?.text =
                getString(R.string.deposit_upload_payment_proof_required_help)
            btnSkipThisStep?.visibility = View.GONE
        } else {
            tvTitlePleaseUploadPaymentProof?.text =
                getString(R.string.deposit_upload_payment_proof_dialog_title)
            tvUploadPaymentProofHelp?.text =
                getString(R.string.deposit_upload_payment_proof_dialog_body)
            // The callback is called before dismissing, the reverse of the order used for "got it"
            // in DepositNotificationDialog.
            btnSkipThisStep?.setOnClickListener {
                dialogCallback?.dialogResult(RESULT_SKIP)
                dismiss()
            }
        }
        view.findViewById<View>(R.id.btnUploadPaymentProof)?.run {
            setOnClickListener {
                dialogCallback?.dialogResult(RESULT_UPLOAD)
                dismiss()
            }
        }
        // The example button is shown only when an example URI exists.
        if (paymentProofExampleUri == null) {
            view.findViewById<View>(R.id.btnPaymentProofExample)?.run {
                visibility = View.GONE
            }
        } else {
            view.findViewById<View>(R.id.btnPaymentProofExample)?.run {
                visibility = View.VISIBLE
            }
            view.findViewById<View>(R.id.btnPaymentProofExample)?.run {
                setOnClickListener {
                    // The `!!` holds here because this branch runs only when the URI is non-null,
                    // and no shown code clears it afterwards. Using childFragmentManager nests the
                    // example dialog inside this one.
                    DepositPaymentProofExampleDialog
                        .newInstance(paymentProofExampleUri!!)
                        .show(
                            childFragmentManager,
                            "DepositPaymentProofExampleDialog"
                        )
                }
            }
        }
    }
}
