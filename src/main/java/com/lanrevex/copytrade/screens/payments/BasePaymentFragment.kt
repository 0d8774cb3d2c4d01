/*
 * Base class for deposit screens. It builds the deposit result dialogs (fail, success, pending,
 * unknown) and shows each one on the activity's fragment manager. It maps server validation errors
 * onto input fields, picks which bank view to show for a payment answer, and fills the
 * minimum-deposit header. When the fragment is resumed, a result dialog is shown at once and
 * logged to analytics. Otherwise the dialog is parked in a single companion-object slot and shown
 * by the next onResume, without an analytics event. That slot is shared by every instance of every
 * subclass, and onCreate of any of them clears it.
 */
package com.lanrevex.copytrade.screens.payments

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.CurrenciesItem
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.model.ServerError
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.dialogs.DepositResultDialog
import com.lanrevex.copytrade.screens.dialogs.DepositStatus
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.payments.deposit.banks.CombinedBankView
import com.lanrevex.copytrade.screens.payments.deposit.banks.DepositResult
import com.lanrevex.copytrade.screens.payments.deposit.banks.DepositWebViewFragment
import com.lanrevex.copytrade.screens.payments.deposit.banks.IndiaCashBankView
import com.lanrevex.copytrade.screens.payments.deposit.banks.InstantBanksView
import com.lanrevex.copytrade.screens.payments.deposit.banks.InstantBanksWithInstructionView
import com.lanrevex.copytrade.screens.payments.deposit.banks.InstructionsRequestView
import com.lanrevex.copytrade.screens.payments.deposit.banks.LocalBankView
import com.lanrevex.copytrade.screens.payments.deposit.banks.NewFlowLocalBankView
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.convertToObject
import com.lanrevex.copytrade.utils.openTelegramBot

abstract class BasePaymentFragment : BaseFragment() {

    companion object {
        const val BILLING_ADDRESS = "billingAddress"
        const val PINCODE = "pincode"
        const val CURRENCY = "currency"
        const val PAYCODE = "paysystemCode"
        const val ACCNUMBER = "accountNumber"
        const val AMOUNT = "amount"

        /**
         * Values passed to sendDepositResultEvent as "deposit_result", one for each dialog status
         * shown on the immediate path.
         */
        const val DEPOSIT_RESULT_PENDING = "pending"
        const val DEPOSIT_RESULT_SUCCESS = "success"
        const val DEPOSIT_RESULT_FAIL = "fail"
        const val DEPOSIT_RESULT_UNKNOWN = "unknown"

        // Result dialog created while the fragment was not resumed; shown on the next onResume
        private var resultDialog: DepositResultDialog? = null
    }

    /**
     * Shows a dialog deferred while the fragment was not resumed, then clears the slot so it
     * appears only once. No analytics event is sent on this path.
     */
    override fun onResume() {
        super.onResume()
        resultDialog?.let {
            it.show(requireFragmentManager(), "")
            resultDialog = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the slot lives in the companion object, creating any BasePaymentFragment drops a
        // dialog still waiting from another instance.
        resultDialog = null
    }

    var listener: ListenerPhotoSelected? = null


    protected fun onErrorDialog(
        title: String,
        body: String,
        listButton: List<DialogButton>
    ) {
        // Unlike the deposit dialogs, this one is shown right away through rootActivity, whether
        // or not the fragment is resumed.
        MainDialog(title, body, R.drawable.ic_failed, listButton).show(
            rootActivity.supportFragmentManager,
            ""
        )
    }

    /**
     * A null body falls back to the generic fail text. For example, showErrorDepFields passes
     * serverError?.message, which may be null. "Try" detaches this fragment only when it is a
     * DepositWebViewFragment and does nothing for other subclasses. "Other option" pops the
     * activity's back stack.
     */
    protected fun onErrorDepDialog(
        body: String? = getString(R.string.dialog_failed_body),
        amount: Double? = null,
        currency: String? = null
    ) {
        // Nothing is built or shown when the fragment has no activity.
        this.activity?.supportFragmentManager?.let { fragmentManager ->
            DepositResultDialog(
                status = DepositStatus.FAIL,
                bodyTitle = getString(R.string.dialog_deposit_result_fail_message_title),
                bodyText = body?.toString()
                    ?: getString(R.string.dialog_deposit_result_fail_message_body),
                amountSent = amount,
                currency = currency,
                listOfButton = *arrayOf(
                    DialogButton(
                        getString(R.string.dialog_button_try),
                        click = {
                            (this as? DepositWebViewFragment)?.onDetachInnerFragment(this)
                        },
                        ContextCompat.getColor(requireContext(), R.color.deposit_dialog_result_text)
                    ),
                    DialogButton(
                        getString(R.string.dialog_button_other_option),
                        click = {
                            rootActivity?.supportFragmentManager?.popBackStack()
                        },
                        ContextCompat.getColor(requireContext(), R.color.blue)
                    )
                )
            ).let { dialog ->
                if (isResumed) {
                    dialog.show(fragmentManager, "")
                    sendDepositResultEvent(DEPOSIT_RESULT_FAIL)
                } else {
                    // The slot holds one dialog, so a later deferred dialog replaces an earlier
                    // one that has not been shown yet.
                    resultDialog = dialog
                }
            }
        }
    }

    /**
     * A dialog is built only when isIndiaCash is true. For false the chain yields null and nothing
     * is shown, although the India-cash buttons are still created first. The pending status
     * carries an empty title and two joined Telegram result strings.
     */
    fun onSuccessDialog(amount: Double? = null, currency: String? = null, isIndiaCash: Boolean = false) {
        (this.activity?.supportFragmentManager?.let { fragmentManager ->
            getIndiaCashButtons().let { availableButtons ->
                if (isIndiaCash) DepositResultDialog(
                    status = DepositStatus.PENDING,
                    bodyTitle = "",
                    bodyText = getString(R.string.india_cash_tg_result) + "\n" + getString(R.string.india_cash_tg_result_2),
                    amountSent = amount,
                    currency = currency,
                    amountAdded = null,
                    currencyAdded = null,
                    listOfButton = *availableButtons
                ).apply {
                    if (this@BasePaymentFragment.isResumed) {
                        show(fragmentManager, "")
                        sendDepositResultEvent(DEPOSIT_RESULT_PENDING)
                    } else {
                        resultDialog = this
                    }
                } else null
            }
        }) ?: return
    }

    /**
     * isPakOnline only swaps the body string. Title, status (PENDING) and the single "Got it"
     * button stay the same.
     */
    fun localBankSuccessDialog(isPakOnline: Boolean = false, amount: Double? = null, currency: String? = null) {
        (this.activity?.supportFragmentManager?.let { fragmentManager ->
            (if (isPakOnline) R.string.dialog_success_pak_instruction_body else R.string.dialog_success_local_body).let {
                DepositResultDialog(
                    status = DepositStatus.PENDING,
                    bodyTitle = getString(R.string.dialog_success_local_title),
                    bodyText = getString(it),
                    amountSent = amount,
                    currency = currency,
                    listOfButton = *getWalletSuccessDialogButtonsList()
                ).apply {
                    if (this@BasePaymentFragment.isResumed) {
                        show(fragmentManager, "")
                        sendDepositResultEvent(DEPOSIT_RESULT_PENDING)
                    } else {
                        resultDialog = this
                    }
                }
            }
        }) ?: return
    }

    /**
     * "Try" has an empty click action. "Other option" pops back to the entry named
     * "PaymentsBankFragment"; flag 0 leaves that entry itself on the stack.
     */
    protected fun instantErrorDialog(depositResult: DepositResult) {
        (this.activity?.supportFragmentManager)?.let { fragmentManager ->
            DepositResultDialog(
                status = DepositStatus.FAIL,
                bodyTitle = getString(R.string.dialog_deposit_result_fail_message_title),
                bodyText = getString(R.string.dialog_deposit_result_fail_message_body),
                amountSent = depositResult.amount,
                currency = depositResult.currency,
                listOfButton = *arrayOf(
                    DialogButton(
                        getString(R.string.dialog_button_try),
                        click = {},
                        ContextCompat.getColor(requireContext(), R.color.deposit_dialog_result_text)),
                    DialogButton(
                        getString(R.string.dialog_button_other_option),
                        click = {
                            fragmentManager.popBackStack("PaymentsBankFragment", 0)
                        },
                        ContextCompat.getColor(requireContext(), R.color.blue)))
            ).apply {
                if (this@BasePaymentFragment.isResumed) {
                    show(fragmentManager, "")
                    sendDepositResultEvent(DEPOSIT_RESULT_FAIL)
                } else {
                    resultDialog = this
                }
            }
        }
    }

    /**
     * Success shows both the sent and the credited amount and currency, with no title or body
     * text. "Pick master" sets defaultCopierTab to 1 before navigating to the copier area.
     */
    protected fun instantSuccessDialog(depositResult: DepositResult) {
        (this.activity?.supportFragmentManager)?.let { fragmentManager ->
            DepositResultDialog(
                status = DepositStatus.SUCCESS,
                bodyTitle = null,
                bodyText = null,
                amountSent = depositResult.amount,
                currency = depositResult.currency,
                amountAdded = depositResult.creditedAmount,
                currencyAdded = depositResult.creditedCurrency,
                listOfButton = *arrayOf(
                    DialogButton (
                        getString(R.string.dialog_deposit_result_pick_master),
                        click = {
                            AppConstant.defaultCopierTab = 1
                            onNavigateAction(R.id.menu_copier_area)
                        }
                    ),
                    DialogButton(
                        getString(R.string.got_it),
                        click = {},
                        textColor = ContextCompat.getColor(requireContext(), R.color.blue)
                    ))).apply {
                if (this@BasePaymentFragment.isResumed) {
                    show(fragmentManager, "")
                    sendDepositResultEvent(DEPOSIT_RESULT_SUCCESS)
                } else {
                    resultDialog = this
                }
            }
        }
    }

    /**
     * The body depends on paycode and timeInMinutes. For "pg10" with 5 minutes, the minutes plural
     * for 5 is formatted into the pg10 with-time string; with null minutes, the pg10 without-time
     * string is used. For any other paycode, null minutes fall back to the unknown-status body
     * rather than a pending one.
     */
    protected fun instantPendingDialog(depositResult: DepositResult, timeInMinutes: Int?, paycode: String?) {
        this.activity?.supportFragmentManager?.let { fragmentManager ->
            getWalletSuccessDialogButtonsList().also { availableButtons ->
                DepositResultDialog(
                    status = DepositStatus.PENDING,
                    bodyTitle = getString(R.string.dialog_deposit_result_pending_message_title),
                    bodyText = if (paycode == "pg10") {
                        // The same count is passed as both the plural selector and the format
                        // argument, so the number and its wording agree.
                        timeInMinutes?.let { time ->
                            getString(R.string.dialog_deposit_result_pending_message_body_pg10_with_time,
                                context?.resources?.getQuantityString(R.plurals.minutes, time.toInt(), time.toInt()))
                        } ?: getString(R.string.dialog_deposit_result_pending_message_body_pg10_without_time)
                    } else {
                        timeInMinutes?.let { time ->
                            getString(R.string.dialog_deposit_result_pending_message_body,
                                context?.resources?.getQuantityString(R.plurals.minutes, time.toInt(), time.toInt()))
                        } ?: getString(R.string.dialog_deposit_result_unknown_message_body)
                    },
                    amountSent = depositResult.amount,
                    currency = depositResult.currency,
                    listOfButton = *availableButtons
                ).apply {
                    if (this@BasePaymentFragment.isResumed) {
                        show(fragmentManager, "")
                        sendDepositResultEvent(DEPOSIT_RESULT_PENDING)
                    } else {
                        resultDialog = this
                    }
                }
            }
        }
    }

    /**
     * Reuses the pending title, but the status is UNKNOWN and no time is ever shown. "pg10" still
     * gets its own without-time body.
     */
    protected fun instantStatusUnknownDialog(depositResult: DepositResult, paycode: String?) {
        this.activity?.supportFragmentManager?.let { fragmentManager ->
            getWalletSuccessDialogButtonsList().also { availableButtons ->
                DepositResultDialog(
                    status = DepositStatus.UNKNOWN,
                    bodyTitle = getString(R.string.dialog_deposit_result_pending_message_title),
                    bodyText = if (paycode == "pg10") getString(R.string.dialog_deposit_result_pending_message_body_pg10_without_time)
                    else getString(R.string.dialog_deposit_result_unknown_message_body),
                    amountSent = depositResult.amount,
                    currency = depositResult.currency,
                    listOfButton = *availableButtons
                ).apply {
                    if (this@BasePaymentFragment.isResumed) {
                        show(fragmentManager, "")
                        sendDepositResultEvent(DEPOSIT_RESULT_UNKNOWN)
                    } else {
                        resultDialog = this
                    }
                }
            }
        }
    }

    /**
     * Hides the preloader, then decodes the throwable into a ServerError. For each key in its
     * errors map, the error goes to a field or to a dialog. Field errors show only the first
     * message of the value's list, rendered as HTML.
     */
    fun showErrorDepFields(throwable: Throwable?, rootView: View, amount: Double? = null, currency: String? = null) {
        onVisiblePreloader(false)
        try {
            val serverError: ServerError? = throwable?.let { convertToObject(it) }
            val errors = serverError?.errors
            if (errors != null) {
                errors.onEach {
                    when(it.key) {
                        "amount" -> rootView.rootView.findViewById<TextInputLayout>(R.id.tlAmount).let { inputLayout ->
                            inputLayout.error = Html.fromHtml((it.value as ArrayList<*>)[0].toString())
                            rootView.rootView.findViewById<NestedScrollView>(R.id.rootDetails).let { scrollView->
                                scrollView.scrollTo(0, scrollView.top)
                            }
                        }
                        "state" -> rootView.findViewWithTag<TextInputLayout>(it.key).let { inputLayout ->
                            inputLayout.error = Html.fromHtml((it.value as ArrayList<*>)[0].toString())
                            inputLayout.gravity = Gravity.START
                            rootView.rootView.findViewById<NestedScrollView>(R.id.rootDetails).let { scrollView->
                                scrollView.scrollTo(0, scrollView.top)
                            }
                        }
                        "_" -> onErrorDepDialog (it.value.toString(), amount, currency)
                        "message" -> onErrorDepDialog (amount = amount, currency = currency)
                        else -> rootView.findViewWithTag<TextInputLayout>(it.key)?.let { inputLayout ->
                            inputLayout.error = Html.fromHtml((it.value as ArrayList<*>)[0].toString())
                        }
                    }
                }
            } else {
                // With no errors map, whether the decode returned nothing or the map is absent, a
                // single fail dialog shows the server message or the default body.
                onErrorDepDialog(serverError?.message, amount, currency)
            }
        } catch (e: Exception) {
            // Any exception, such as a failed cast or a missing view, is printed and stops
            // processing of the remaining keys.
            e.printStackTrace()
        }
    }

    /**
     * Adds the inner fragment on top of flMainInnerContainer using this fragment's own manager.
     * commitAllowingStateLoss avoids the exception thrown after state is saved, but the
     * transaction may be lost on restore.
     */
    override fun onAttachInnerFragment(fragment: BaseFragment, addToBackStack: String?) {
        fragmentManager?.beginTransaction()
            ?.add(R.id.flMainInnerContainer, fragment)
            ?.addToBackStack(addToBackStack)
            ?.commitAllowingStateLoss()
    }

    /**
     * Conditions are read from the receiver while the views get the parameter. The first matching
     * branch wins, so an answer that is both instant and combined gets InstantBanksView.
     */
    protected fun DepositPaymentsAnswer.getViewForDep(fragment: BasePaymentFragment, depositPaymentsAnswer: DepositPaymentsAnswer): View =
        when {
            isIndiaCash -> IndiaCashBankView(fragment, depositPaymentsAnswer)
            isInstantWithInstruction -> InstantBanksWithInstructionView(fragment, depositPaymentsAnswer)
            isInstant == true -> InstantBanksView(fragment, depositPaymentsAnswer)
            isNewFlowLocalBank() -> NewFlowLocalBankView(fragment, depositPaymentsAnswer)
            isInstructionsRequest() -> InstructionsRequestView(fragment, depositPaymentsAnswer)
            isCombinedBanks -> CombinedBankView(fragment, depositPaymentsAnswer)
            else -> {
                (fragment.dataManager.depositRequest as MutableMap<String, Any>)["beneficiaryBank"] = depositPaymentsAnswer.name
                LocalBankView(fragment, depositPaymentsAnswer)
            }
        }

    /**
     * Rebuilds tvPaymentInfo from scratch: clears it, adds the minimum-deposit label, then a bold
     * sized span with sign and minimum amount, such as " $10" for sign "$" and minAmount 10. For
     * local banks it adds the local instruction text on a new line.
     */
    fun updateHeaderPaymentInfo(selectCurrency: CurrenciesItem?, isLocal: Boolean) {
        requireView().findViewById<TextView>(R.id.tvPaymentInfo)?.let {
            it.text = ""
        }

        requireView().findViewById<TextView>(R.id.tvPaymentInfo)?.let {
            it.append(context?.getString(R.string.minimum_deposit))
        }

        val boldText = SpannableString(" ${selectCurrency?.sign}${selectCurrency?.minAmount}")
        // The bold style comes from the roboto_bold font resource's style value and covers the
        // whole span from 0 to its length.
        boldText.setSpan(
            StyleSpan(ResourcesCompat.getFont(requireContext(), R.font.roboto_bold)!!.style),
            0, boldText.length, 0)
        // Converts 13 into pixels with the system scaledDensity, so 13 at a density of 2.0 gives
        // 26 px.
        boldText.setSpan(
            AbsoluteSizeSpan((13 * Resources.getSystem().displayMetrics.scaledDensity).toInt()),
            0, boldText.length, 0)

        requireView().findViewById<TextView>(R.id.tvPaymentInfo)?.let {
            it.append(boldText)
        }

        if (isLocal) {
            requireView().findViewById<TextView>(R.id.tvPaymentInfo)?.let {
                it.append("\n" + getString(R.string.dialog_success_local_body))
            }
        }
    }

    /**
     * A single "Got it" button with an empty click action. It is shared by the local success,
     * pending and unknown dialogs.
     */
    private fun getWalletSuccessDialogButtonsList(): Array<DialogButton> =
        arrayOf(
            DialogButton(
                getString(R.string.got_it),
                click = {},
                textColor = ContextCompat.getColor(requireContext(), R.color.blue)
            )
        )

    /**
     * Logs one analytics event each time a result dialog is shown immediately. The result string
     * tells which status was shown.
     */
    private fun sendDepositResultEvent(result: String) {
        AnalyticsUtils.trackCommonEvent(
            "af_content_view",
            HashMap(
                hashMapOf(
                    "af_content_type" to "deposit",
                    "af_content_id" to "deposit_result_screen_shown",
                    "deposit_result" to result
                )
            )
        )
    }

    /**
     * Both buttons detach this fragment before acting. One opens the Telegram bot and the other
     * navigates to the wallet menu.
     */
    private fun getIndiaCashButtons(): Array<DialogButton> =
        arrayOf(
            DialogButton(
                buttonText = getString(R.string.india_cash_tg_btn_join_channel),
                click = {
                    onDetachInnerFragment(this@BasePaymentFragment)
                    requireContext().openTelegramBot()
                },
                textColor = ContextCompat.getColor(requireContext(), R.color.blue)
            ),
            DialogButton(
                buttonText = getString(R.string.transaction_history),
                click = {
                    onDetachInnerFragment(this@BasePaymentFragment)
                    onNavigateAction(R.id.menu_wallet)
                },
                textColor = ContextCompat.getColor(requireContext(), R.color.deposit_dialog_result_text)
            )
        )

    /**
     * The parameters match those of onActivityResult: request code, result code and the optional
     * Intent.
     */
    interface ListenerPhotoSelected {
        fun onSuccess(requestCode: Int, resultCode: Int, data: Intent?)
    }
}
