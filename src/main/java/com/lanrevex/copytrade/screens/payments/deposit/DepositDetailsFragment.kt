/*
 * Shows the details form for one deposit payment system, taken from argumentObject as a
 * DepositPaymentsAnswer, in one of two layouts chosen by a flag in the arguments. Creating the
 * view logs an analytics event and asks the presenter to request the payment-proof setting for the
 * slug. Once the view exists, the currency field is filled and locked or unlocked, and initPayment
 * then starts a fresh deposit request in dataManager and adds the form built for that payment
 * system. A successful image pick coming back to the fragment is handed on to the payment
 * listener.
 */
package com.lanrevex.copytrade.screens.payments.deposit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.AppConstant.PaymentType
import com.lanrevex.copytrade.utils.Utils
import kotlinx.android.synthetic.main.fragment_deposit_bank_details.view.*

class DepositDetailsFragment : BasePaymentFragment(),
    DepositDetailsPresenter.DepositDetailsView {

    private val presenter = DepositDetailsPresenter()

    companion object {
        private const val EXTRA_PAYMENT_TYPE = "paymentType"
        private const val EXTRA_NEW_FRAGMENT_DESIGN = "newFragmentDesign"

        // Both arguments are optional: a null value leaves its key out of the bundle, and the lazy
        // readers below then give null or false.
        fun newInstance(
            paymentType: PaymentType?,
            isNewFragmentDesign: Boolean?
        ): DepositDetailsFragment {
            return DepositDetailsFragment().apply {
                arguments = Bundle().apply {
                    paymentType?.let { putSerializable(EXTRA_PAYMENT_TYPE, it) }
                    isNewFragmentDesign?.let { putBoolean(EXTRA_NEW_FRAGMENT_DESIGN, it) }
                }
            }
        }
    }

    private val paymentType: PaymentType? by lazy {
        arguments?.getSerializable(EXTRA_PAYMENT_TYPE) as? PaymentType
    }

    // Bundle.getBoolean returns false for a missing key, so the older layout is the default.
    private val isNewFragmentDesign: Boolean by lazy {
        requireArguments().getBoolean(EXTRA_NEW_FRAGMENT_DESIGN)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val item = argumentObject as? DepositPaymentsAnswer

        // Sent on every view creation; a null slug appears as the text null inside the content id.
        AnalyticsUtils.trackCommonEvent("af_content_view", hashMapOf(
            "af_content_type" to "deposit",
            "af_content_id" to "deposit_${item?.slug}",
            "action" to "deposit_payment_system_selected"
        ))

        presenter.init()
        // The request is made only when a slug is present, and its result is not used here.
        item?.slug?.let { presenter.initPaymentProofABGroup(it) }
        return when {
            isNewFragmentDesign -> inflater.inflate(R.layout.fragment_deposit_bank_details_v2, container, false)
            else -> inflater.inflate(R.layout.fragment_deposit_bank_details, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val item = argumentObject as? DepositPaymentsAnswer

        item?.let {
            // The field starts locked and is unlocked only when there is a choice: one currency is
            // shown fixed, two or more start on the first and can be changed, and an empty or null
            // list leaves it empty and locked.
            with(requireView().spCurrency) {
                setAdapter(
                    ArrayAdapter(requireContext(), R.layout.item_spinner,
                        ArrayList(it.currencies?.map { it?.name } ?: emptyList<String?>()))
                )

                isClickable = false
                isEnabled = false

                when {
                    it.currencies?.size == 1 -> {
                        with(it.currencies!![0]) {
                            setText(this?.name, false)
                        }
                    }
                    (it.currencies?.size ?: 0) > 1 -> {
                        isClickable = true
                        isEnabled = true
                        with(it.currencies!![0]) {
                            setText(this?.name, false)
                        }
                    }
                }
                // The dropdown arrow is removed for zero or one currency; a null list keeps it.
                if (it.currencies != null && it.currencies!!.size <= 1) {
                    with(requireView().llSpinnerCurrency) {
                        endIconMode = TextInputLayout.END_ICON_NONE
                    }
                }
                // The payment header follows the first currency, passed together with the isLocal
                // flag.
                if (it.currencies != null && it.currencies!!.size >= 1) {
                    updateHeaderPaymentInfo(it.currencies!![0], it.isLocal)
                }

                isCursorVisible = false
            }
            requireView().containerDepositAmount.setOnClickListener { Utils.hideKeyBoard(activity) }
            requireView().rootDetails.setOnClickListener { Utils.hideKeyBoard(activity) }
            requireView().etAmount.requestFocus()
            // Runs last because initPayment copies the currency text set above into the request.
            initPayment(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the keyboard only while the fragment still has an activity.
        activity?.let { Utils.hideKeyBoard(it) }
    }

    private fun initPayment(item: DepositPaymentsAnswer) {
        // A new map replaces any earlier request, so fields from a previous deposit do not carry
        // over.
        dataManager.depositRequest = hashMapOf()
        dataManager.depositRequest.put("currency", requireView().spCurrency.text.toString())
        dataManager.depositRequest.put("paysystemCode", item.code)
        // Wallet deposits also send the wallet currency's name as the billing address, in the form
        // wallet:<name>.
        if (paymentType == PaymentType.WalletDep) {
            dataManager.depositRequest.put(
                "billingAddress",
                "wallet:" + dataManager.walletInfo?.currency?.name
            )
        }
        // The form returned by getViewForDep, with this fragment passed as its host, is placed in
        // flBuilderContainer.
        requireView().flBuilderContainer.addView(
            item.getViewForDep(
                this, item
            ).rootView
        )
        // The fixed-rate row exists only in the older layout.
        if (!isNewFragmentDesign) {
            val isSelected = item.fixedRateAllowed && item?.fixedRateQuote != null
            with(requireView().llFixRate) {
                visibility = if (isSelected) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            if (isSelected) {
                // The quote is per 1 USD, so show its inverse
                val fixedRate = (1f / item.fixedRateQuote!!).toInt()
                // With a quote of 0.0125 and currency EUR this reads 80 EUR = 1 USD; toInt drops
                // any fraction, so a quote of 0.03 shows 33.
                requireView().tvFixRateDetails.text =
                    "$fixedRate ${item.fixedRateCurrency} = 1 USD"
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forward a successful photo pick to the payment listener
        if (requestCode == AppConstant.REQUEST_CODE_IMAGE_SELECTED && resultCode == Activity.RESULT_OK) {
            listener?.onSuccess(requestCode, resultCode, data)
        }
    }
}
