/*
 * Connects a deposit form's amount field and currency dropdown, both found in the host fragment's
 * view, to a details panel and to the amount field's helper text. setUpView installs listeners:
 * each amount edit refreshes the panel's amount label and the helper text, choosing a currency
 * also stores it in the data manager's deposit request, refreshes the fragment header and runs the
 * caller's action, and leaving the field sends an analytics event. The selected currency is found
 * each time by matching the dropdown text against depositPaymentsAnswer.currencies by name, so
 * that list drives every conversion.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.CurrenciesItem
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.setVisibilityByTag

abstract class BaseDepositView(
    private val fragment: BasePaymentFragment,
    var depositPaymentsAnswer: DepositPaymentsAnswer,
) : View(fragment.context) {

    /**
     * Call only once the fragment's view exists, because requireView throws before then; the focus
     * and item-click listeners replace any set earlier on those widgets.
     */
    fun setUpView(viewInstant: View, action: () -> Unit) {
        fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).onChange { _, input ->
            val selectCurrency = depositPaymentsAnswer.currencies?.find {
                it?.name == fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()
            }
            // A currency named "USDT" is labelled "USDT(OMNI)"; any other name is used as is, and
            // no match gives null.
            val currencyTv = getCurrencyForLabel(selectCurrency)
            viewInstant.findViewById<TextView>(R.id.tvBankDetailsAmountInst).text =
                "${input} $currencyTv"
            // If no currency matches the spinner text or the match has a null rate, the amount shows as "0.0".
            // An amount edit made before a valid currency is chosen shows that zero value here.
            initUnderLineBalance(" ${input.convertToDollar(depositPaymentsAnswer.currencies?.find {
                it?.name == fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()
            }?.rate)}   ${fragment.dataManager.walletInfo?.accountCurrency}")
        }

        // Helper text before any edit.
        initUnderLineBalance("0 ${fragment.dataManager.walletInfo?.accountCurrency}")

        fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                sendAmountChangedEvent(fragment.requireView()
                    .findViewById<TextInputEditText>(R.id.etAmount).text.toString())
            }
        }
        fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency)
            .setOnItemClickListener { _, _, _, _ ->
                val selectCurrency = depositPaymentsAnswer.currencies?.find {
                    it?.name == fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()
                }
                // Set directly rather than through initUnderLineBalance, so this text has no
                // localized prefix and ends with the wallet currency name, e.g. amount "10" at
                // rate 3.0 gives " 30.00 <name>".
                fragment.requireView().findViewById<TextInputLayout>(R.id.tlAmount).helperText =
                    " ${
                        fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text.toString()
                            .convertToDollar(selectCurrency?.rate)
                    } ${fragment.dataManager.walletInfo?.currency?.name}"
                val currencyTv = getCurrencyForLabel(selectCurrency)
                viewInstant.findViewById<TextView>(R.id.tvBankDetailsAmountInst).text =
                    "${fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text.toString()} $currencyTv"
                fragment.updateHeaderPaymentInfo(selectCurrency, depositPaymentsAnswer.isLocal)
                // Stores the chosen currency name under "currency" before the caller's action
                // runs.
                fragment.dataManager.depositRequest["currency"] =
                    fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()
                action.invoke()
            }

        // Until a currency is picked or the amount changes, the amount label shows only the
        // dropdown text.
        viewInstant.findViewById<TextView>(R.id.tvBankDetailsAmountInst).text =
            "${fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency).text}"
        viewInstant.findViewById<TextView>(R.id.tvBankPayMethodInst).text =
            depositPaymentsAnswer.name
        viewInstant.findViewById<LinearLayout>(R.id.llPayDetailsBorder).setVisibilityByTag("BankAccNumber",
            View.GONE)
        // Tapping the panel background hides the keyboard.
        viewInstant.findViewById<LinearLayout>(R.id.clContainerDepositConfirm).setOnClickListener {
            Utils.hideKeyBoard(fragment.requireActivity())
        }
    }

    /**
     * With the fixed-rate switch on, converts with fixedRateQuote parsed from its string form;
     * otherwise with the selected currency's rate, where `!!` throws if no currency matches or its
     * rate is null. Example: "100" at rate 0.5 gives "50.00 USD".
     */
    fun setUpUnderLineBalance(balance: String) {
        if (fragment.requireView().findViewById<SwitchCompat>(R.id.swSwapFixRate).isChecked) {
            initUnderLineBalance(" ${
                balance.convertToDollar(depositPaymentsAnswer.fixedRateQuote.toString()
                    .toDouble())
            } ${fragment.dataManager.walletInfo?.accountCurrency}")
        } else {
            initUnderLineBalance(
                "${
                    balance.convertToDollar(depositPaymentsAnswer.currencies?.find {
                        it?.name == fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()
                    }?.rate!!)
                } USD")
        }
    }

    /**
     * Helper text is the localized prefix, a space, then the given balance.
     */
    private fun initUnderLineBalance(balance: String) {
        fragment.requireView().findViewById<TextInputLayout>(R.id.tlAmount).helperText =
            "${
                fragment.requireView().findViewById<TextInputLayout>(R.id.tlAmount).context.getString(R.string.deposit_screen_will_be_added)
            } $balance"
    }

    /**
     * Empty, unparsable or rate-less input gives "0.0"; otherwise the Float product is formatted
     * to two decimals in the default locale, e.g. "12.5" at 2.0 gives "25.00".
     */
    fun String.convertToDollar(rate: Double?): String {
        return if (this.isEmpty() || rate == null || this.toFloatOrNull() == null)
            "0.0"
        else
            "%.2f".format(this.toFloat() * rate)
    }

    /**
     * Null and "" both become "0".
     */
    fun String?.checkBalanceIsEmpty(): String {
        return if (this.isNullOrEmpty()) "0"
        else this
    }

    private fun getCurrencyForLabel(selectCurrency: CurrenciesItem?): String? {
        return if (selectCurrency?.name == "USDT") "${selectCurrency?.name}(OMNI)"
        else selectCurrency?.name
    }

    /**
     * Binpay amounts are parsed as Double and others as Int, so "12.5" is sent as 0 when not
     * Binpay; any unparsable text is sent as 0.
     */
    fun sendAmountChangedEvent(amount: String){
        val amountToParam = if (depositPaymentsAnswer.isBinpay){
            amount.toDoubleOrNull() ?: 0
        } else {
            amount.toIntOrNull() ?: 0
        }

        AnalyticsUtils.trackCommonEvent(
            "deposit_amount_changed",
            HashMap(hashMapOf(
                "deposit_amount" to amountToParam
            ))
        )
    }

    abstract override fun getRootView(): View
}
