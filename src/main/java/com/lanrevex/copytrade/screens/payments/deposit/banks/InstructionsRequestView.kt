/*
 * Builds the bank-instructions deposit view and sends the deposit request. The amount and phone
 * are read from fields in the host fragment's layout. When the send button is tapped, they are
 * written into the fragment's shared depositRequest map, the map is reported to analytics, and the
 * map is submitted through doDeposit. The reply goes to onSuccess or onError, which read amount
 * and currency back from that same map. getRootView must run first because it assigns viewLocal,
 * which every other method reads.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.google.android.material.textfield.TextInputEditText
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.model.DoDepositAnswer
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.showSnapMessage
import kotlinx.android.synthetic.main.view_bank_instructions_request.view.*

class InstructionsRequestView(
    private val fragment: BasePaymentFragment,
    depositPaymentsAnswer: DepositPaymentsAnswer
) :
    BaseDepositView(fragment, depositPaymentsAnswer) {
    // Assigned only in getRootView, so onError, buildTextInstruction and buildImages throw
    // UninitializedPropertyAccessException if they run before it.
    lateinit var viewLocal: View
    override fun getRootView(): View {

        viewLocal = View.inflate(context, R.layout.view_bank_instructions_request, null)
        viewLocal.btnSendBankInstructions?.isEnabled = true
        // Seeds the balance underline with a zero amount before the user types anything; the
        // onChange listener below updates it on each edit.
        setUpUnderLineBalance("0")
        fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).onChange { _, amount ->
            // Amount followed by the selected currency, or the first available one
            viewLocal.tvBankDetailsAmount?.text =
                    "$amount ${fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency)?.text
                        ?: depositPaymentsAnswer.currencies?.get(0)?.name}"
            setUpUnderLineBalance(amount)
        }

        // The amount event is sent once, when the field loses focus, rather than on every
        // keystroke.
        fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                sendAmountChangedEvent(fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text.toString())
            }
        }
        showInstruction(viewLocal)
        viewLocal.btnSendBankInstructions?.setOnClickListener {
            // An empty amount field, or text that is not a whole number, is stored as 0. Otherwise
            // the text is parsed as a whole number before it goes into the shared depositRequest map.
            fragment.dataManager.depositRequest["amount"] = fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text.takeIf {
                !it.isNullOrEmpty()
            }
                ?.toString()?.toIntOrNull() ?: 0
            // An empty phone field is stored as an empty string, never null, so the map always
            // holds a mobileNumber key after a send.
            fragment.dataManager.depositRequest["mobileNumber"]=fragment.requireView().findViewById<AppCompatEditText>(R.id.spPhone).text.takeIf {
                !it.isNullOrEmpty()
            }
                ?.toString() ?: ""
            // The event carries the depositRequest map itself, so it includes any currency or
            // other keys already put there besides amount and mobileNumber.
            val eventValues: HashMap<String, Any> = HashMap(
                mapOf(
                    AFInAppEventParameterName.CONTENT_TYPE to "deposit",
                    AFInAppEventParameterName.CONTENT_ID to "make_deposit_btn_clicked",
                    "deposit_data" to fragment.dataManager.depositRequest
                )
            )
            AnalyticsUtils.trackCommonEvent(AFInAppEventType.CONTENT_VIEW, eventValues)

            // The preloader is shown on subscribe, and doOnTerminate hides it after both success
            // and error.
            fragment.baseApi.doDeposit(fragment.dataManager.depositRequest, null)
                .doOnSubscribe { fragment.rootActivity.onVisiblePreloader(true) }
                .doOnTerminate { fragment.rootActivity.onVisiblePreloader(false) }
                .subscribe({ onSuccess(it) }, { onError(it) })
        }

        // Tapping anywhere on the view's root dismisses the soft keyboard.
        viewLocal.rootView?.setOnClickListener {
            Utils.hideKeyBoard(fragment.rootActivity)
        }
        return viewLocal
    }

    // Always logs a deposit_request_error event first, then picks one of two error displays.
    fun onError(throwable: Throwable) {
        val eventParameters = HashMap<String, Any>().apply {
            put("type", "local")
        }

        AnalyticsUtils.trackCommonEvent("deposit_request_error", eventParameters)
        // The exception message "noInternet" gets a generic connection snackbar. Any other error
        // is shown against the instruction layout, and only if that layout is present.
        if ("noInternet" == throwable.message) {
            fragment.view?.showSnapMessage(resources.getString(R.string.internet_connection_problem))
        } else {
            viewLocal.rootLocalViewInstructions?.let {
                fragment.showErrorDepFields(
                    throwable,
                    it,
                    fragment.dataManager.depositRequest["amount"].toString().toDouble(),
                    fragment.dataManager.depositRequest["currency"].toString()
                )
            }
        }
    }

    // A null answer is ignored entirely, so no analytics event, navigation or dialog happens.
    private fun onSuccess(it: DoDepositAnswer?) {
        it?.let {
            val eventValuesPC: HashMap<String, Any> = HashMap(
                mapOf(
                    AFInAppEventParameterName.RECEIPT_ID to it.depositRequestId.toString(),
                    AFInAppEventParameterName.REVENUE to fragment.dataManager.depositRequest["amount"].toString().toFloat(),
                    "af_purchase_currency" to fragment.dataManager.depositRequest["currency"].toString(),
                    "af_currency" to fragment.dataManager.depositRequest["currency"].toString()
                )
            )
            AnalyticsUtils.trackCommonEvent(
                AFInAppEventType.INITIATED_CHECKOUT,
                eventValuesPC,
                "ecommerce_purchase_request"
            )
            Log.d("Success, requestID = ", it.depositRequestId.toString())
            // The global success flag is set before navigating to the wallet screen, so it is
            // already true when that navigation starts.
            AppConstant.payment_success = true
            fragment.onNavigateAction(R.id.menu_wallet)
            fragment.localBankSuccessDialog(
                true,
                fragment.dataManager.depositRequest["amount"].toString().toDouble(),
                fragment.dataManager.depositRequest["currency"].toString()
            )
        }
    }

    private fun showInstruction(
        viewLocal: View
    ) {
        viewLocal.btnSendBankInstructions?.setOnClickListener {
            fragment.dataManager.depositRequest["amount"] = fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text.toString().checkBalanceIsEmpty().toInt()
            fragment.requireView().findViewById<FrameLayout>(R.id.flBuilderContainer).removeAllViews()
        }
        // Fills the three instruction rows, with an icon and a text step for each of phone entry,
        // courier and approval.
        buildImages()
        buildTextInstruction()
    }

    private fun buildTextInstruction() {
        viewLocal.text1?.text = context.getString(R.string.instructions_request_howto_step_enter_phone)
        viewLocal.text2?.text = context.getString(R.string.instructions_request_howto_step_courier)
        viewLocal.text3?.text = context.getString(R.string.instructions_request_howto_step_approve)
    }

    private fun buildImages() {
        viewLocal.image1?.setImageResource(R.drawable.ic_bank_instructions_phone)
        viewLocal.image2?.setImageResource(R.drawable.ic_bank_man_with_pad)
        viewLocal.image3?.setImageResource(R.drawable.ic_bank_instructions_receipt)
    }

}
