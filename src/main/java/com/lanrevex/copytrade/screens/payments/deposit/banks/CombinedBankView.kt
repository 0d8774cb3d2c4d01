/*
 * Builds a bank deposit screen that moves between a combined bank flow and a local bank flow based
 * on the entered amount, working through the host payment fragment's views. getRootView inflates
 * the layout, attaches listeners to the fragment's amount field, fixed-rate switch and help
 * button, and returns the new view. flowViewLayout holds one flow view at a time, replaced by
 * buildCombinedBankFlow or buildLocalBankFlow. Two local flags captured by the amount listener
 * track which flow is drawn and whether the notification step has run. Next posts the deposit and
 * opens a web view, while the local bank Next swaps in a notification view.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositNotification
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.model.DoDepositAnswer
import com.lanrevex.copytrade.model.TransferTypesItem
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.dialogs.DepositNotificationDialog
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.addToLinkAnalyticsInfo
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.showSnapMessage

class CombinedBankView(
    private val fragment: BasePaymentFragment,
    depositPaymentsAnswer: DepositPaymentsAnswer
) : BaseDepositView(fragment, depositPaymentsAnswer) {

    /**
     * Must run after the fragment's view exists, since every outer listener is attached through
     * fragment.view!!; the inflated view is not attached yet, so its own buttons are looked up on
     * viewLocal instead.
     */
    override fun getRootView(): View {
        val viewLocal = View.inflate(context, R.layout.view_bank_combined, null)
        (viewLocal.findViewById(R.id.flowViewLayout) as LinearLayout).layoutDirection =
            View.LAYOUT_DIRECTION_LTR
        // Toggling the switch re-runs setUpUnderLineBalance with the current amount text, so the
        // line under the field is redrawn without waiting for the amount to change.
        fragment.view!!.findViewById<SwitchCompat>(R.id.swSwapFixRate)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                setUpUnderLineBalance(
                    fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString()
                )
            }
        fragment.view!!.findViewById<ImageButton>(R.id.idFixRateHelp).setOnClickListener {
            val title = fragment.getString(R.string.help_fixrate_title)
            val body = fragment.getString(R.string.help_fixrate_body)
            val cancelString = fragment.getString(R.string.cancel)
            val learnMoreString = fragment.getString(R.string.Learn_more)
            val positiveGreen = ContextCompat.getColor(App.context, R.color.green_default)
            val buttons = listOf(
                DialogButton(
                    cancelString,
                    { }
                ),
                DialogButton(
                    learnMoreString,
                    {
                        val tradeInfoIntent = Intent(Intent.ACTION_VIEW)
                        // Analytics info is appended to the promo URL before it is handed to
                        // whatever app handles ACTION_VIEW.
                        tradeInfoIntent.data = Uri.parse(
                            depositPaymentsAnswer.fixedRatePromoPageUrl.toString()
                                .addToLinkAnalyticsInfo()
                        )
                        fragment.startActivity(tradeInfoIntent)
                    },
                    positiveGreen
                )
            )
            MainDialog(title, body, null, buttons)
                .show(fragment.requireFragmentManager(), null)
        }
        // The combined flow is drawn first, so the screen stays in that mode until the amount
        // passes the local bank threshold.
        buildCombinedBankFlow(viewLocal)
        fragment.view!!.findViewById<TextView>(R.id.tvTitle1).text =
            fragment.getString(R.string.deposit_details)
        val combinedBankOptions = depositPaymentsAnswer.comboBankOptions

        // Both flags belong to this call and are captured by the amount listener;
        // localBankFragmentWasDrawn stops the flow being rebuilt on every keystroke, and
        // notificationWasShown limits the notification step to the first switch for the life of
        // this view.
        var localBankFragmentWasDrawn = false
        var notificationWasShown = false

        // Sets the balance line as if nothing was entered, before the listener has seen any text.
        setUpUnderLineBalance("0")

        fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).onChange { _, s ->
            setUpUnderLineBalance(s.toString())
            // Switching only happens when the answer offers both a local bank payment and a
            // minimum; otherwise the combined flow stays for any amount.
            if (combinedBankOptions?.localBankPayment != null && combinedBankOptions.minAmountForLocalBank != null) {
                // An empty field counts as 0, so clearing it switches back to the combined flow;
                // text that is not a number counts as 0 as well.
                val depositAmount = if (s.isNotEmpty()) s.toString().toDoubleOrNull() ?: 0.0 else 0.0
                // The amount must be strictly above the minimum, which is parsed as an integer on
                // each change: with minimum "500", typing 500 keeps the combined flow while 500.01
                // or 501 switches to the local bank.
                if (depositAmount > Integer.parseInt(combinedBankOptions.minAmountForLocalBank!!)) {
                    if (!localBankFragmentWasDrawn) {
                        buildLocalBankFlow(viewLocal)
                        viewLocal.findViewById<MaterialButton>(R.id.btnNext).visibility =
                            View.GONE
                        viewLocal.findViewById<MaterialButton>(R.id.localBankBtnNext).visibility =
                            View.VISIBLE
                        localBankFragmentWasDrawn = true
                        // Уведомление показываем только при первом переходе на локальный банк
                        if (!notificationWasShown) {
                            // The flag below is set whether or not a dialog appeared, so a missing
                            // first transfer type or needShowNotification being false also uses up
                            // the single notification step.
                            combinedBankOptions.localBankPayment!!.transferTypes?.firstOrNull()?.let { transferType ->
                                if (combinedBankOptions.localBankPayment!!.userData.needShowNotification) {
                                    showDialog(transferType)
                                }
                            }
                            notificationWasShown = true
                        }
                    }
                    // Runs on every change above the threshold, not just the first, so the details
                    // line follows the typed amount, e.g. "750" followed by a space and the
                    // currency picker's current text.
                    val tvBankDetailsAmount =
                        viewLocal.findViewById<TextView>(R.id.tvBankDetailsAmount)
                    tvBankDetailsAmount?.text =
                        s.toString() + " " + fragment.view!!.findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()
                } else {
                    // Dropping back to or below the minimum, including clearing the field,
                    // rebuilds the combined flow and restores the original Next button, once per
                    // crossing.
                    if (localBankFragmentWasDrawn) {
                        buildCombinedBankFlow(viewLocal)
                        viewLocal.findViewById<MaterialButton>(R.id.btnNext).visibility =
                            View.VISIBLE
                        viewLocal.findViewById<MaterialButton>(R.id.localBankBtnNext).visibility =
                            View.GONE

                        localBankFragmentWasDrawn = false
                    }
                }
            }
        }

        // The amount event is sent only when the field loses focus, not on each keystroke.
        fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                sendAmountChangedEvent(
                    fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString()
                )
            }
        }

        // Обработчик кнопки "Далее"
        viewLocal.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // The amount is stored as an integer after checkBalanceIsEmpty, together with the
            // switch state; the same request map then goes both into the analytics event and to
            // doDeposit, so both carry identical data.
            fragment.dataManager.depositRequest["amount"] =
                Integer.parseInt(fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString().checkBalanceIsEmpty())
            fragment.dataManager.depositRequest["useFixedRate"] =
                fragment.view!!.findViewById<SwitchCompat>(R.id.swSwapFixRate).isChecked
            AnalyticsUtils.trackCommonEvent(
                "af_content_view", HashMap(hashMapOf(
                    "af_content_type" to "deposit",
                    "af_content_id" to "make_deposit_btn_clicked",
                    "deposit_data" to fragment.dataManager.depositRequest
                ))
            )
            // Делаем запрос поинта для дальнейшей работы
            fragment.baseApi.doDeposit(fragment.dataManager.depositRequest)
                .doOnSubscribe {
                    // The keyboard is hidden and the activity preloader shown as soon as the
                    // request is subscribed; doOnTerminate hides the preloader again on both
                    // success and error.
                    Utils.hideKeyBoard(fragment.rootActivity)
                    (fragment.activity as? StartActivity)?.onVisiblePreloader(true)
                }
                .doOnTerminate {
                    fragment.onVisiblePreloader(false)
                }
                .subscribe({ server ->
                    // Если запрос прошел удачно - инициализируем веб вью
                    initWebView(server)
                }, { err ->
                    // Если произошла ошибка - показываем ее
                    if (fragment.view != null) {
                        // The error is reported against the amount and currency already held in
                        // the request map, so the stored integer amount is read back as a double.
                        fragment.showErrorDepFields(
                            err,
                            fragment.requireView(),
                            fragment.dataManager.depositRequest["amount"].toString()
                                .toDouble(),
                            fragment.dataManager.depositRequest["currency"].toString()
                        )
                    } else {
                        fragment.view?.let {
                            it.showSnapMessage(
                                err.message ?: fragment.getString(R.string.error_server)
                            )
                        }
                    }
                })
        }

        viewLocal.findViewById<MaterialButton>(R.id.localBankBtnNext).setOnClickListener {
            // Unlike btnNext, no request is sent here: the map gets the amount plus the local
            // bank's name and code, and the builder container is replaced by a LocalNotifyView
            // built with the local bank's transfer types, or an empty list when there are none.
            fragment.dataManager.depositRequest["amount"] =
                Integer.parseInt(fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString().checkBalanceIsEmpty())
            (fragment.dataManager.depositRequest as MutableMap<String, Any?>)["beneficiaryBank"] =
                depositPaymentsAnswer.comboBankOptions?.localBankPayment?.name
            (fragment.dataManager.depositRequest as MutableMap<String, Any?>)["paysystemCode"] =
                depositPaymentsAnswer.comboBankOptions?.localBankPayment?.code

            fragment.view!!.findViewById<FrameLayout>(R.id.flBuilderContainer).removeAllViews()
            fragment.view!!.findViewById<FrameLayout>(R.id.flBuilderContainer).addView(LocalNotifyView(
                fragment,
                depositPaymentsAnswer,
                depositPaymentsAnswer.comboBankOptions?.localBankPayment?.transferTypes ?: listOf(),
                depositPaymentsAnswer.paymentProofExampleUrl,
                true
            ).getRootView())
            // Scrolls back to the top so the newly added content starts in view.
            fragment.view!!.findViewById<NestedScrollView>(R.id.rootDetails).scrollTo(0, 0)
        }

        // Tapping the background of this view dismisses the keyboard.
        viewLocal.rootView.setOnClickListener {
            Utils.hideKeyBoard(fragment.requireActivity())
        }

        return viewLocal
    }

    /*
     * Открывает веб вью с ответом на запрос депозита
     */
    private fun initWebView(data: DoDepositAnswer) {
        // The deposit answer arrives asynchronously, so the fragment may already be detached by
        // then; in that case the inner fragment is not attached.
        if (!fragment.isAdded) return
        val webViewFr = DepositWebViewFragment()
        webViewFr.addArguments(data)
        fragment.onAttachInnerFragment(webViewFr, "webView")
    }

    /**
     * Clearing before adding keeps exactly one flow view in flowViewLayout; each call builds a
     * fresh CombinedBankFlowView rather than reusing the earlier one.
     */
    private fun buildCombinedBankFlow(viewLocal: View) {
        (viewLocal.findViewById(R.id.flowViewLayout) as LinearLayout).removeAllViews()
        (viewLocal.findViewById(R.id.flowViewLayout) as LinearLayout).addView(
            CombinedBankFlowView(
                fragment,
                viewLocal,
                depositPaymentsAnswer
            ).getRootView()
        )
    }

    /**
     * Same replace-then-add pattern as buildCombinedBankFlow, with a new LocalBankFlowView on each
     * call.
     */
    private fun buildLocalBankFlow(viewLocal: View) {
        (viewLocal.findViewById(R.id.flowViewLayout) as LinearLayout).removeAllViews()
        (viewLocal.findViewById(R.id.flowViewLayout) as LinearLayout).addView(
            LocalBankFlowView(
                fragment,
                viewLocal,
                depositPaymentsAnswer,
                true
            ).getRootView()
        )
    }

    private fun showDialog(transferType: TransferTypesItem) {
        val combinedBankPayment = depositPaymentsAnswer.comboBankOptions?.localBankPayment
        // Nothing is shown when the local bank payment or its notification list is null; otherwise
        // the filtered list is passed to DepositNotificationDialog, which is shown with an empty
        // tag.
        combinedBankPayment?.paysystemNotifications?.let { notifications ->
            // Уведомления без типа перевода показываются для любого типа
            val tmpActionList: List<DepositNotification> = notifications.filter { item ->
                item.transferType == null || item.transferType == transferType.value
            }
            DepositNotificationDialog.newInstance(tmpActionList)
                .show(fragment.requireFragmentManager(), "")
        }
    }
}
