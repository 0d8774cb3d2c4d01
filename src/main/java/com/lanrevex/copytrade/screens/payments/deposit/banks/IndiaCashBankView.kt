/*
 * Builds the India cash deposit screen inside a payment fragment. getRootView inflates the layout,
 * wires listeners on the fragment's amount field, fixed-rate switch and help button, and fills the
 * steps and notification views. Pressing the send button runs buildRequest to fill the fragment's
 * shared depositRequest map, logs the map, and posts it through doDeposit. onSuccess and onError
 * then read amount and currency back from that same map. getRootView must run before onError,
 * because onError looks inside viewLocal.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.model.DoDepositAnswer
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.addToLinkAnalyticsInfo
import com.lanrevex.copytrade.utils.showSnapMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IndiaCashBankView(private val fragment: BasePaymentFragment,
                        depositPaymentsAnswer: DepositPaymentsAnswer
) : BaseDepositView(fragment, depositPaymentsAnswer) {

    /**
     * Assigned in getRootView and read again by onError to find the error field container.
     */
    private lateinit var viewLocal :View

    override fun getRootView(): View {
        viewLocal = View.inflate(context, R.layout.view_bank_india_cash, null)!!

        val sendBankInstructionsBtn = viewLocal.findViewById<MaterialButton>(R.id.btnSendBankInstructions)
        sendBankInstructionsBtn?.isEnabled = true

        //TIP: listeners
        fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if(!hasFocus) sendAmountChangedEvent(fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString())
        }
        // Any toggle of the fixed-rate switch, to either state, recomputes the balance line from
        // the current amount text.
        fragment.view!!.findViewById<SwitchCompat>(R.id.swSwapFixRate).setOnCheckedChangeListener{_,_ ->
            setUpUnderLineBalance(fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString())
        }
        // The help dialog offers two buttons: cancel, which does nothing, and Learn more, which
        // opens the fixed-rate promo page in a browser.
        fragment.view!!.findViewById<ImageButton>(R.id.idFixRateHelp).setOnClickListener {
            MainDialog(
                fragment.getString(R.string.help_fixrate_title),
                fragment.getString(R.string.help_fixrate_body),
                null,
                arrayListOf(DialogButton(fragment.getString(R.string.cancel), {}),
                    DialogButton(fragment.getString(R.string.Learn_more),
                        {
                            // The promo URL gets analytics info appended before it is parsed into
                            // a view intent.
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(depositPaymentsAnswer.fixedRatePromoPageUrl.toString().addToLinkAnalyticsInfo()))
                            fragment.startActivity(browserIntent)
                        }
                        ,ContextCompat.getColor(App.context, R.color.blue))
                )
            ).show(fragment.requireFragmentManager(), null)
        }

        showInstruction(viewLocal)

        val sendBankInstructionsBtn1 = viewLocal.findViewById<MaterialButton>(R.id.btnSendBankInstructions)
        sendBankInstructionsBtn1?.setOnClickListener {
            // The request map is filled first because both the analytics event and doDeposit read
            // it.
            buildRequest()
            AnalyticsUtils.trackCommonEvent(AFInAppEventType.CONTENT_VIEW, HashMap(hashMapOf(
                AFInAppEventParameterName.CONTENT_TYPE to "deposit",
                AFInAppEventParameterName.CONTENT_ID to "make_deposit_btn_clicked",
                "deposit_data" to fragment.dataManager.depositRequest
            )))

            // The preloader turns on at subscription and off at termination, so it hides after
            // both success and error. The result goes to onSuccess or onError.
            fragment.baseApi.doDeposit(fragment.dataManager.depositRequest, null)
                .doOnSubscribe { fragment.rootActivity.onVisiblePreloader(true) }
                .doOnTerminate { fragment.rootActivity.onVisiblePreloader(false) }
                .subscribe({onSuccess(it)},{onError(it)})
        }

        //set views
        viewLocal.findViewById<DepositStepsView>(R.id.depositStepsView).setDepositSteps(depositPaymentsAnswer.depositSteps)
        // The notification view's header is set to the important-to-know text and its got-it
        // button is hidden.
        viewLocal.findViewById<IndiaCashDepositNotificationView>(R.id.depositNotificationsView).apply {
            setDepositNotifications(depositPaymentsAnswer.paysystemNotifications)
            findViewById<TextView>(R.id.depositNotificationHeaderText).text = context.getString(R.string.important_to_know)
            findViewById<MaterialButton>(R.id.gotItButton).visibility = View.GONE
        }

        // Tapping empty space in the root hides the soft keyboard.
        viewLocal.rootView?.setOnClickListener {
            Utils.hideKeyBoard(fragment.rootActivity)
        }

        return viewLocal
    }



    /**
     * Writes the form state into the shared depositRequest map. Amount is stored as an Int, with
     * empty text giving 0, so "" gives 0 and "500" gives 500. It also stores the fixed-rate flag,
     * the first listed bank, the first transfer type's value (null when either list is null or
     * empty) and today's date.
     */
    private fun buildRequest() {
        fragment.dataManager.depositRequest["amount"] = if (fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text?.isEmpty() == true) 0 else fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString().toInt()
        fragment.dataManager.depositRequest["useFixedRate"] = fragment.view!!.findViewById<SwitchCompat>(R.id.swSwapFixRate).isChecked
        (fragment.dataManager.depositRequest as MutableMap<String, Any?>)["beneficiaryBank"] = depositPaymentsAnswer.banks?.firstOrNull()
        (fragment.dataManager.depositRequest as MutableMap<String, Any?>)["transferType"] = depositPaymentsAnswer.transferTypes?.firstOrNull()?.value
        // Locale.ENGLISH keeps the yyyy-MM-dd date in ASCII digits whatever the device locale.
        fragment.dataManager.depositRequest["paymentDate"] = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
    }

    /**
     * A throwable whose message is exactly noInternet shows a connection snack on the fragment
     * view. Any other throwable is passed, with the request's amount and currency, to
     * showErrorDepFields, which renders into rootLocalView.
     */
    fun onError(throwable: Throwable) {
        if(throwable.message == "noInternet") fragment.view?.let{ it.showSnapMessage(resources.getString(R.string.internet_connection_problem)) }
        else viewLocal.findViewById<LinearLayout>(R.id.rootLocalView)?.let{ fragment.showErrorDepFields(throwable, it, fragment.dataManager.depositRequest["amount"].toString().toDouble(), fragment.dataManager.depositRequest["currency"].toString()) }
    }

    /**
     * A null response does nothing. Otherwise it logs a checkout event with the deposit request id
     * as receipt and the amount as revenue, sets the global payment_success flag, switches to the
     * wallet menu and shows the success dialog with amount and currency.
     */
    private fun onSuccess(depositResponse: DoDepositAnswer?) {
        depositResponse?.run {
            AnalyticsUtils.trackCommonEvent(AFInAppEventType.INITIATED_CHECKOUT,
                hashMapOf(AFInAppEventParameterName.RECEIPT_ID to depositResponse.depositRequestId.toString(),
                    AFInAppEventParameterName.REVENUE to fragment.dataManager.depositRequest["amount"].toString().toFloat(),
                    "af_purchase_currency" to fragment.dataManager.depositRequest["currency"].toString(),
                    AFInAppEventParameterName.CURRENCY to fragment.dataManager.depositRequest["currency"].toString()), "ecommerce_purchase_request")
            AppConstant.payment_success = true
            fragment.onNavigateAction(R.id.menu_wallet)
            fragment.onSuccessDialog(fragment.dataManager.depositRequest["amount"].toString().toDouble(), fragment.dataManager.depositRequest["currency"].toString(), true)
        }
    }

    /**
     * On click, stores the amount text, passed through checkBalanceIsEmpty, as an Int and empties
     * the fragment's flBuilderContainer.
     */
    private fun showInstruction(viewLocal: View) {
        val openBtn = viewLocal.findViewById<MaterialButton>(R.id.btnSendBankInstructions)

        openBtn?.setOnClickListener {

            fragment.dataManager.depositRequest["amount"] = fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString().checkBalanceIsEmpty().toInt()
            fragment.view!!.findViewById<FrameLayout>(R.id.flBuilderContainer).removeAllViews()
        }

    }
}
