/*
 * Builds the local-bank deposit step inside a BasePaymentFragment and wires it to the fragment's
 * shared amount, currency, fixed-rate switch and help controls. getRootView inflates
 * view_bank_local, keeps the bank-details amount label and balance line in step with the typed
 * amount, and embeds a LocalBankFlowView in flowViewLayout. The Next button records the amount in
 * dataManager.depositRequest and replaces flBuilderContainer's content with a LocalNotifyView.
 * getRootView is the only place that assigns viewLocal, so it must run before anything reads that
 * field.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.model.TransferTypesItem
import com.lanrevex.copytrade.screens.dialogs.DepositNotificationDialog
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.addToLinkAnalyticsInfo
import com.lanrevex.copytrade.utils.onChange

class LocalBankView(
    private val fragment: BasePaymentFragment,
    depositPaymentsAnswer: DepositPaymentsAnswer
) : BaseDepositView(fragment, depositPaymentsAnswer) {

    /**
     * Reading this before getRootView throws UninitializedPropertyAccessException, and each
     * getRootView call replaces it with a fresh inflation.
     */
    lateinit var viewLocal: View

    override fun getRootView(): View {
        viewLocal = View.inflate(context, R.layout.view_bank_local, null)

        // Only the first transfer type is used to filter notifications; first() throws
        // NoSuchElementException if transferTypes is empty while needShowNotification is true.
        if (depositPaymentsAnswer.userData.needShowNotification) showDialog(depositPaymentsAnswer.transferTypes.first())

        // Seeds the balance line with the amount "0" until the amount listener below supplies real
        // input.
        setUpUnderLineBalance("0")

        // The label joins the typed text with the currency field's current text, so "150" and
        // "USD" give "150 USD"; the ?. skips the update if the layout has no tvBankDetailsAmount,
        // and changing only the currency does not refresh it.
        fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).onChange { _, s ->
            viewLocal.findViewById<TextView>(R.id.tvBankDetailsAmount)?.text = s + " ${fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency).text}"
            setUpUnderLineBalance(s)
        }

        // Reports the amount once each time focus leaves the field, not on every keystroke.
        fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus)
                sendAmountChangedEvent(fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text.toString())
        }

        // The switch's new state is ignored here; toggling just recomputes the balance line from
        // the current amount text.
        fragment.requireView().findViewById<SwitchCompat>(R.id.swSwapFixRate).setOnCheckedChangeListener { compoundButton, _ ->
            setUpUnderLineBalance(fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text.toString())
        }

        fragment.requireView().findViewById<ImageButton>(R.id.idFixRateHelp).setOnClickListener {
            // Cancel gets an empty action, while Learn more starts an ACTION_VIEW intent for the
            // fixed-rate promo page.
            MainDialog(
                title = fragment.getString(R.string.help_fixrate_title),
                body = fragment.getString(R.string.help_fixrate_body),
                listOfButton = listOf(
                    DialogButton(fragment.getString(R.string.cancel), {}),
                    DialogButton(
                        buttonText = fragment.getString(R.string.Learn_more),
                        click = {
                            Intent(Intent.ACTION_VIEW).apply {
                                // The promo URL is turned into text and passed through
                                // addToLinkAnalyticsInfo before parsing, the same steps
                                // OpenFixedRatePromoAction takes.
                                data = Uri.parse(depositPaymentsAnswer.fixedRatePromoPageUrl.toString().addToLinkAnalyticsInfo())
                            }.also { intent ->
                                fragment.startActivity(intent)
                            }
                        },
                        textColor = ContextCompat.getColor(App.context, R.color.green_default)
                    )
                )
            ).show(fragment.requireFragmentManager(), null)
        }

        viewLocal.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // The amount is stored as an Int under the key "amount", after checkBalanceIsEmpty has
            // processed the raw field text.
            fragment.dataManager.depositRequest["amount"] =
                fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text.toString().checkBalanceIsEmpty().toInt()

            // Clearing first leaves LocalNotifyView as the container's only child; otherwise it
            // would be layered over the current step.
            fragment.requireView().findViewById<FrameLayout>(R.id.flBuilderContainer).removeAllViews()
            fragment.requireView().findViewById<FrameLayout>(R.id.flBuilderContainer).addView(
                LocalNotifyView(
                    fragment,
                    depositPaymentsAnswer,
                    depositPaymentsAnswer.transferTypes,
                    depositPaymentsAnswer.paymentProofExampleUrl
                ).rootView
            )
            // Returns to the top so the new step is shown from its start rather than at the old
            // scroll offset.
            fragment.requireView().findViewById<NestedScrollView>(R.id.rootDetails).scrollTo(0, 0)
        }

        // viewLocal has no parent yet, so rootView resolves to viewLocal itself, and taps on it
        // hide the keyboard.
        viewLocal.rootView.setOnClickListener { Utils.hideKeyBoard(fragment.requireActivity()) }

        // Emptying flowViewLayout first means it holds only the LocalBankFlowView created here.
        viewLocal.findViewById<LinearLayout>(R.id.flowViewLayout).removeAllViews()
        viewLocal.findViewById<LinearLayout>(R.id.flowViewLayout).addView(
            LocalBankFlowView(
                fragment,
                viewLocal,
                depositPaymentsAnswer
            ).rootView
        )

        // Sets the bottom padding from R.dimen.dp24, truncated to whole pixels, and sets the other
        // three sides to 0, replacing any padding the container had.
        fragment.requireView().findViewById<ConstraintLayout>(R.id.containerDepositAmount).setPadding(
            0,
            0,
            0,
            resources.getDimension(R.dimen.dp24).toInt()
        )

        return viewLocal
    }

    /**
     * Passes DepositNotificationDialog the notifications whose transferType equals this item's
     * value, plus those with a null transferType, which match any type.
     */
    private fun showDialog(transferTypesItem: TransferTypesItem) {
        DepositNotificationDialog
            .newInstance(depositPaymentsAnswer.paysystemNotifications.filter { t ->
                t.transferType == null || t.transferType == transferTypesItem.value
            }).show(fragment.requireFragmentManager(), "")
    }

}
