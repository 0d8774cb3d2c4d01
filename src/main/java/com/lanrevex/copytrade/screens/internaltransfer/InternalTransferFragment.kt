/*
 * Lets the user move money from one of their trading accounts into their wallet. When the view is
 * created, the form is loaded from baseApi, which returns the wallet, the trading accounts allowed
 * to send and the conversion rates. These fill the fields that the text listeners, the spinner and
 * the submit button then read. The amount field keeps the source account's currency symbol as a
 * prefix, is capped at that account's balance, and drives a preview of the amount in the wallet's
 * currency. Submitting sends the amount in cents with the PIN for validation and, on success,
 * hands the same data to InternalTransferConfirmFragment.
 */
package com.lanrevex.copytrade.screens.internaltransfer

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.TextView
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.internal.InternalTransferAccount
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.internaltransfer.adapter.AccountSpinnerAdapter
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.formatAmountTwoDecimals
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.setTextWithSelection
import com.lanrevex.copytrade.utils.textOrEmpty
import kotlinx.android.synthetic.main.fragment_internal_transfer.*
import kotlin.math.roundToLong

class InternalTransferFragment : BaseFragment() {

    /**
     * Holds the source choice; its getSelectedItem is what every listener and the submit handler
     * read as the account the money leaves.
     */
    private val accountSpinnerAdapterFrom = AccountSpinnerAdapter()

    /**
     * Destination of the transfer, the first Wallet-type account in the form response; while it is
     * null, submit stays disabled and no converted amount is shown.
     */
    private var wallet: InternalTransferAccount? = null
    /**
     * The sending trading accounts in spinner order, so a spinner position indexes straight into
     * this list.
     */
    private var accounts: List<InternalTransferAccount>? = null
    /**
     * Conversion rates keyed by the source currency's realName followed by the wallet's, for
     * example "EURUSD".
     */
    private var rates: Map<String, Double> = mapOf()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        toolbarBuilder.apply {
            enableButtonsToolbar()
            updateToolbarTitle(getString(R.string.internal_transfer))
            enableShadowAppbar(false)
            enableToolbarButtonBack(true)
        }
        return inflater.inflate(R.layout.fragment_internal_transfer, container, false)
    }

    override fun onPause() {
        super.onPause()
        // The focused view's token is found only when the context is an Activity; otherwise a null
        // token is passed.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow((context as? Activity)?.window?.currentFocus?.windowToken, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logs a content-view event each time the view is created.
        AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(hashMapOf(
                Pair("af_content_type", "internal_transfer")
        )))

        // The PIN field's end icon opens a help dialog whose single OK button does nothing beyond
        // closing it.
        input_layout_pin_code.setEndIconOnClickListener {
            MainDialog(getString(R.string.your_lanrevex_pin),
                    getString(R.string.pin_code_help_body),
                    null,
                    listOf(DialogButton(getString(R.string.ok), {}))
            ).show(requireFragmentManager(), null)
        }

        edit_text_amount.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // On gaining focus, an empty field is seeded with the selected account's currency
                // symbol and a space, so typing starts after the prefix.
                if (edit_text_amount.textOrEmpty().isBlank() && accountSpinnerAdapterFrom.getSelectedItem() != null) {
                    edit_text_amount.let {
                        it.setTextWithSelection(
                                "${accountSpinnerAdapterFrom.getSelectedItem()!!.currency.toSymbolAmount()} "
                        )
                    }
                }
            } else {
                // Dots are stripped before the check, so it passes whenever at least one digit is
                // left; a field holding only the symbol and a space is cleared when focus leaves.
                if (!getEnteredAmount().replace(".", "").matches(Regex("^\\d+(\\.\\d+)?\$"))) {
                    edit_text_amount.setText("")
                }
            }
        }
        edit_text_amount.onChange { _, s ->
            validateConfirmButton()
            input_layout_amount.error = null
            val enterString = s.toString()
            val currency = accountSpinnerAdapterFrom.getSelectedItem()?.currency

            // While the field is focused and a source account exists, the text is kept in the form
            // symbol, space, number; a missing or misplaced prefix is rebuilt from the digits and
            // dots typed.
            if (edit_text_amount.hasFocus() && currency != null) {
                val symbolAmount = currency.toSymbolAmount()
                if (!enterString.contains("$symbolAmount ")) {
                    edit_text_amount.let {
                        it.setTextWithSelection(
                                symbolAmount + " " + getEnteredAmount()
                        )
                    }
                } else if (!enterString.startsWith("$symbolAmount ")) {
                    edit_text_amount.let {
                        it.setTextWithSelection(symbolAmount + " " + getEnteredAmount())
                    }
                } else {
                    val sum = s.toString()
                            .replace(symbolAmount, "")
                            .toDoubleOrNull() ?: 0.0
                    calcAmountToAcc()
                    val acc = accountSpinnerAdapterFrom.getSelectedItem()?.balanceInCents ?: 0.0
                    // Caps the amount at the source balance: with balanceInCents 5000.0, typing 75
                    // replaces the text with the symbol followed by 50.0.
                    if (sum > (acc / 100)) {
                        edit_text_amount.let {
                            it.setTextWithSelection(
                                    "$symbolAmount ${(accountSpinnerAdapterFrom.getSelectedItem()?.balanceInCents
                                            ?: 0.0) / 100.0}"
                            )
                        }
                    }
                }
            }
        }

        // Any PIN edit clears its error and rechecks whether submitting is allowed.
        edit_text_pin_code.onChange { _, _ ->
            validateConfirmButton()
            input_layout_pin_code.error = null
        }

        spinner_accounts_from.setAdapter(accountSpinnerAdapterFrom)
        spinner_accounts_from.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                calcAmountToAcc()
                validateConfirmButton()
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // The old symbol is stripped before the new item is stored, because the symbol
                // comes from the account still selected; this line needs a selection to exist
                // already.
                val text = edit_text_amount.text.toString()
                val currSymb = accountSpinnerAdapterFrom.getSelectedItem()!!.currency.toSymbolAmount()
                val res = text.replace(currSymb ?: "$", "")
                // The position is looked up in accounts, which shares the spinner's order.
                accountSpinnerAdapterFrom.setSelectedItem(accounts?.getOrNull(position))

                edit_text_amount.setText(res.toString(), TextView.BufferType.EDITABLE)
                calcAmountToAcc()
                validateConfirmButton()

                // The helper text under the converted amount notes when the source currency uses a
                // fixed rate.
                if (accountSpinnerAdapterFrom.getSelectedItem()?.currency?.isFixed == true) {
                    tiConvAmount.helperText = context?.getString(R.string.fixed_rate_applied)
                } else {
                    tiConvAmount.helperText = ""
                }
            }
        }
        // A touch pick in the drop-down reports an item click, not a selection.
        spinner_accounts_from.setOnItemClickListener { parent, v, position, id -> spinner_accounts_from.onItemSelectedListener?.onItemSelected(parent, v, position, id) }
        // The preloader shows from subscription until the stream ends, and a result arriving after
        // the view is gone is dropped.
        baseApi.intTransferForm()
                .doOnSubscribe { onVisiblePreloader(true) }
                .doOnTerminate { onVisiblePreloader(false) }
                .subscribe({ it ->
                    if (view == null) return@subscribe
                    // A response with no accounts leaves the screen and every field untouched.
                    if ((it.accounts?.size ?: 0) > 0) {
                        rates = it.rates
                        wallet = it.accounts!!.filter { it.getTypeT() == InternalTransferAccount.Type.Wallet }.firstOrNull()
                        if (wallet != null) {
                            // The balance is converted from cents first, so balanceInCents 12345.0
                            // passes 123.45 to formatAmountTwoDecimals.
                            tv_wallet.setText(context?.getString(R.string.template_internal_transfer_wallet,
                                    wallet!!.currency.toSymbolAmount() + formatAmountTwoDecimals(wallet!!.balanceInCents / 100)
                            ))
                        }
                        // Only trading accounts that may send and have a positive balance are
                        // offered as sources.
                        accounts = it.accounts!!.filter { it.getTypeT() == InternalTransferAccount.Type.TradingAccount && it.canBeSender && it.balanceInCents > 0.0 }
                        if (accounts!!.isNotEmpty()) {
                            accounts?.let {
                                // The items are always replaced; the current choice is kept by
                                // address when it is still offered, otherwise the first is chosen.
                                val selected = accountSpinnerAdapterFrom.getSelectedItem()?.let { sel -> it.firstOrNull { acc -> acc.address == sel.address } } ?: it.first()
                                accountSpinnerAdapterFrom.setItems(it)
                                accountSpinnerAdapterFrom.setSelectedItem(selected)
                                spinner_accounts_from.setText(accountSpinnerAdapterFrom.convertItemToString(selected), false)
                            }
                            flEmptyInternal.visibility = View.GONE
                            layout_root.visibility = View.VISIBLE
                        } else{
                            // With no eligible source, the form is hidden and the empty state is
                            // shown instead.
                            layout_root.visibility = View.GONE
                            flEmptyInternal.visibility = View.VISIBLE
                        }
                    }
                }, {
                    onError(it)
                })

        // Starts disabled; only validateConfirmButton turns it on.
        button_submit.isEnabled = false
        btnGoToWallet.setOnClickListener { rootActivity.onNavigateAction(R.id.menu_wallet) }
        button_submit.setOnClickListener {
            // Does nothing unless both ends of the transfer are known.
            if (accountSpinnerAdapterFrom.getSelectedItem() != null && wallet != null) {
                val map = HashMap<String, Any>()
                map["addressFrom"] = accountSpinnerAdapterFrom.getSelectedItem()?.address ?: ""
                map["addressTo"] = wallet?.address ?: ""
                // The prefix is stripped and the amount turned into whole cents: 0.125 becomes
                // 12.5, and roundToLong gives 13; unparsable text sends 0.
                map["amountInCents"] = ((edit_text_amount.text.toString()
                        .replace(accountSpinnerAdapterFrom.getSelectedItem()?.currency?.toSymbolAmount()
                                ?: "$", "")
                        .toDoubleOrNull() ?: 0.0) * 100).roundToLong()
                map["pinCode"] = edit_text_pin_code.text.toString()

                // The server checks the transfer first; only a successful answer moves on to
                // confirmation.
                baseApi.intTransferValidate(map)
                        .doOnSubscribe { onVisiblePreloader(true) }
                        .doOnTerminate { onVisiblePreloader(false) }
                        .subscribe({ it ->
                            if (view == null) return@subscribe
                            val confirmFragment = InternalTransferConfirmFragment()
                            AnalyticsUtils.trackCommonEvent("internal_transfer_validate_compleate", null)
                            confirmFragment.toAcc = wallet!!
                            confirmFragment.fromAcc = accountSpinnerAdapterFrom.getSelectedItem()!!
                            // The confirm screen receives this same map object, holding the values
                            // built here.
                            confirmFragment.dataToSend = map
                            confirmFragment.bonusesForCancel = it.bonusesForCancel
                            // A rate is passed only when currencies differ; it is looked up by the
                            // joined names and defaults to 1.0, and with equal currencies
                            // rateCurrency is left unset here.
                            if (accountSpinnerAdapterFrom.getSelectedItem()!!.currency.realName != wallet!!.currency.realName) {
                                confirmFragment.rateCurrency = rates[accountSpinnerAdapterFrom.getSelectedItem()!!.currency.realName + wallet!!.currency.realName]
                                        ?: 1.0
                            }
                            onAttachInnerFragment(confirmFragment, "internal_trans_confirm")
                        }, {
                            onError(it)
                        })
            }
        }
    }

    /**
     * Converting amount to account(Wallet) currency
     */
    private fun calcAmountToAcc() {
        // Needs both a source and the wallet; otherwise the shown converted amount keeps its last
        // value.
        if (accountSpinnerAdapterFrom.getSelectedItem() != null && wallet != null) {
            val sum = edit_text_amount.text.toString()
                    .replace(accountSpinnerAdapterFrom.getSelectedItem()!!.currency.toSymbolAmount() ?: "$", "")
                    .toDoubleOrNull() ?: 0.0
            // The same currency, or a pair missing from rates, gives a rate of 1.0; 10 at a rate
            // of 0.9 shows as the wallet symbol and 9.00.
            val rate = if (accountSpinnerAdapterFrom.getSelectedItem()!!.currency.realName == wallet!!.currency.realName) {
                1.0
            } else {
                rates[accountSpinnerAdapterFrom.getSelectedItem()!!.currency.realName + wallet!!.currency.realName]
                        ?: 1.0
            }
            // String.format uses the default locale, so the decimal separator shown can differ
            // from the dot the amount field accepts.
            text_view_conversed_amount.setText("${wallet!!.currency.toSymbolAmount()} ${String.format("%.2f", sum * rate)}")
        }
    }

    /**
     * Validation process
     */
    private fun validateConfirmButton() {
        // Strips "$" as the prefix when no account is selected.
        val sum = edit_text_amount.text.toString()
                .replace(accountSpinnerAdapterFrom.getSelectedItem()?.currency?.toSymbolAmount() ?: "$", "")
                .toDoubleOrNull() ?: 0.0

        // Enabled only with a source, the wallet, a positive amount and a PIN of at least two
        // characters; the elvis binds before the comparison, so a null PIN text counts as length
        // 0.
        button_submit.isEnabled = accountSpinnerAdapterFrom.getSelectedItem() != null &&
                wallet != null &&
                sum > 0.0 &&
                edit_text_pin_code.text?.length ?: 0 > 1
    }

    /**
     * Get the entered amount with everything but digits and dots removed
     */
    private fun getEnteredAmount(): String {
        return edit_text_amount.textOrEmpty().replace(Regex("[^\\d.]"), "")
                .trim()
    }
}
