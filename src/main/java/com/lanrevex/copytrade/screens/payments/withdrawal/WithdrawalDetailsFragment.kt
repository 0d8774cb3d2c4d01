/*
 * Builds a withdrawal form for one payment system and sends what the user enters for validation.
 * On view creation it fetches the payment system's field description, either by account number or
 * for a wallet, and keeps the result in myFields. setUpView then builds the static widgets and one
 * dynamic view per setting, and fillForm copies the values of a saved payment account into those
 * views. The withdrawalRequest map gathers keys over the whole flow: one key at load, the form
 * values when the request button is pressed, and the template data just before the confirm screen
 * is attached. Editing a templated field so that it no longer matches the saved account drops the
 * selected account.
 */
package com.lanrevex.copytrade.screens.payments.withdrawal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textfield.TextInputLayout.END_ICON_NONE
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.FieldOption
import com.lanrevex.copytrade.model.FieldType
import com.lanrevex.copytrade.model.PaymentAccount
import com.lanrevex.copytrade.model.WalletInfo
import com.lanrevex.copytrade.model.WithdrawPaymentFields
import com.lanrevex.copytrade.model.WithdrawPaymentsAnswer
import com.lanrevex.copytrade.model.WithdrawSettingsField
import com.lanrevex.copytrade.model.WithdrawValidationResult
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.screens.payments.dialogs.PaymentAccountsBottomDialog
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.fixMEIZUText
import com.lanrevex.copytrade.utils.onChange
import kotlin.math.roundToLong

class WithdrawalDetailsFragment: BasePaymentFragment(), WithdrawalDetailsPresenter.WithdrawalDetailsListener {

    companion object {
        private const val EXTRA_WITHDRAWAL_TEMPLATE_ID = "extra_withdrawal_template_id"


        private const val ACCOUNT_FIELD_NAME = "account"
        private const val BANK_ACCOUNT_FIELD_NAME = "bankAccount"
        private const val BANK_NAME_FIELD_NAME = "bankName"
        private const val CLIENT_EMAIL_FIELD_NAME = "clientEmail"

        /**
         * When templateId is null, no key is put, so the arguments bundle stays empty.
         */
        fun newInstance(templateId: Long? = null) = WithdrawalDetailsFragment().apply {
            arguments = Bundle().apply {
                templateId?.let { putLong(EXTRA_WITHDRAWAL_TEMPLATE_ID, it) }
            }
        }
    }

    /**
     * Bundle.getLong returns 0 for a missing key, so this is null only when arguments itself is
     * null. It is read once and cached on first access.
     */
    private val templateIdLazy = lazy {
        arguments?.getLong(EXTRA_WITHDRAWAL_TEMPLATE_ID)
    }

    private val templateId: Long?
        get() = templateIdLazy.value


    /**
     * Null until the field fetch in onViewCreated succeeds. Several handlers and
     * validateWithdrawalRequest read it, and validateWithdrawalRequest requires it to be loaded.
     */
    private var myFields: WithdrawPaymentFields? = null

    /**
     * Set from argumentObject in onViewCreated, before anything else reads it.
     */
    private lateinit var myPayments: WithdrawPaymentsAnswer

    private val presenter = WithdrawalDetailsPresenter()

    /**
     * Holds the saved payment account whose values fill the form. It is set from templateId after
     * loading or from the accounts dialog, and cleared when the user edits a templated field away
     * from it.
     */
    internal var currentPaymentAccount: PaymentAccount? = null

    /**
     * One mutable map reused for every validation attempt, so a key written on an earlier attempt
     * stays until it is overwritten or removed.
     */
    private var withdrawalRequest = HashMap<String, Any>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_details_withdrawal, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without payment data, no fetch is made and no listeners are attached, and the view keeps
        // its layout state.
        if(argumentObject == null) return

        myPayments = argumentObject as WithdrawPaymentsAnswer

        AnalyticsUtils.trackCommonEvent(
            "af_content_view", hashMapOf(
                "af_content_type" to "withdrawal",
                "af_content_id" to myPayments.slug.toString()
            )
        )

        // The second argument picks which fetch runs: an Int is passed as the account number, and
        // a WalletInfo asks for fields keyed by the wallet currency. Any other value starts no
        // fetch.
        when (val obj2 = argumentObject2) {
            is Int -> {
                baseApi.withdrawPaymentFields(obj2, myPayments.bankCode)
                    .doOnSubscribe { onVisiblePreloader(true) }
                    .doOnTerminate { onVisiblePreloader(false) }
                    .subscribe({
                        // A null account number from the response is stored as 0.
                        withdrawalRequest["accountNumber"] = it.accountNumber ?: 0
                        myFields = it
                        // Picks the saved account matching the requested template id. If none
                        // matches, the form is left unfilled.
                        currentPaymentAccount = myFields?.userPaymentAccounts?.find { acc -> acc.id == templateId }

                        setUpView(it)
                        // fillForm must run after setUpView, because it looks up the dynamic field
                        // views that setUpView adds.
                        fillForm()
                    }, ::onError)
            }
            is WalletInfo -> {
                // In the wallet case the account number passed is 0, and the fields are requested
                // under a "wallet:" prefixed currency name.
                baseApi.withdrawPaymentFields(0, myPayments.bankCode, "wallet:${dataManager.walletInfo?.currency?.name}")
                    .doOnSubscribe { onVisiblePreloader(true) }
                    .doOnTerminate { onVisiblePreloader(false) }
                    .subscribe({
                        withdrawalRequest["billingAddress"] = "wallet:${dataManager.walletInfo?.currency?.name}"
                        myFields = it
                        currentPaymentAccount = myFields?.userPaymentAccounts?.find { acc -> acc.id == templateId }
                        setUpView(it)
                        fillForm()
                    }, ::onError)
            }
        }

        // Attached before any dynamic field is created, since setUpView uses the presenter to
        // build the field views once the fetch returns.
        presenter.onAttachPresenter(this)

        requireView().findViewById<TextInputEditText>(R.id.etWithdrawalAmount).apply {
            requestFocus()
        }

        // Picking another target currency recomputes the converted amount shown below.
        requireView().findViewById<AutoCompleteTextView>(R.id.spWithdrawalCurrency).setOnItemClickListener { _, _, _, _ ->
            setUpWithdrawalFounds()
        }

        // Each edit clears the amount error and recomputes the conversion from the new text.
        requireView().findViewById<TextInputEditText>(R.id.etWithdrawalAmount).onChange { _, _ ->
            requireView().findViewById<TextInputLayout>(R.id.tlWithdrawalAmount).error = ""
            setUpWithdrawalFounds()
        }

        requireView().findViewById<TextInputEditText>(R.id.etWithdrawalPincode).onChange { _, _ ->
            requireView().findViewById<TextInputLayout>(R.id.tlWithdrawalPincode).error = ""
        }

        // The India cash payment system gets a continue label, and every other system gets the
        // generic request label.
        requireView().findViewById<MaterialButton>(R.id.btnWithdrowalRequest).text = getString(
            if (myPayments.isIndiaCash()) {
                R.string.verification_continue
            } else {
                R.string.request
            }
        )

        requireView().findViewById<MaterialButton>(R.id.btnWithdrowalRequest).setOnClickListener { validateWithdrawalRequest() }

        requireView().findViewById<LinearLayout>(R.id.rootViewWithdrawal).setOnClickListener { Utils.hideKeyBoard(requireActivity()) }

        requireView().findViewById<TextInputLayout>(R.id.tlWithdrawalPincode).setEndIconOnClickListener {
            val title = getString(R.string.pin_code)
            val body = getString(R.string.pin_code_help_body)
            val okBtn = getString(R.string.ok)
            val hintDialog = MainDialog(title, body, null, listOf(DialogButton(okBtn, {})))
            hintDialog.show(requireFragmentManager(), null)
        }

        // The text field and its end icon open the same accounts dialog. The dialog is given the
        // current account id so it can show that one as chosen, and a pick re-runs fillForm.
        requireView().findViewById<AutoCompleteTextView>(R.id.paymentAccountsText).setOnClickListener {
            myFields?.let { fields ->
                fields.userPaymentAccounts?.let { acc ->
                    val paymentAccountsBottomDialog = PaymentAccountsBottomDialog.newInstance(acc, currentPaymentAccount?.id)
                    paymentAccountsBottomDialog.setOnItemClickAction { account ->
                        currentPaymentAccount = account
                        fillForm()
                    }
                    paymentAccountsBottomDialog.show(childFragmentManager, "paymentAccountsDialog")
                }
            }
        }

        requireView().findViewById<TextInputLayout>(R.id.paymentAccountsView).setEndIconOnClickListener {
            myFields?.let { fields ->
                fields.userPaymentAccounts?.let { acc ->
                    val paymentAccountsBottomDialog = PaymentAccountsBottomDialog.newInstance(acc, currentPaymentAccount?.id)
                    paymentAccountsBottomDialog.setOnItemClickAction { account ->
                        currentPaymentAccount = account
                        fillForm()
                    }
                    paymentAccountsBottomDialog.show(childFragmentManager, "paymentAccountsDialog")
                }
            }
        }
    }


    internal fun fillForm() {
        // Does nothing when no account is selected, so existing view contents stay.
        currentPaymentAccount?.let { account ->
            requireView().findViewById<AutoCompleteTextView>(R.id.paymentAccountsText).setText(
                if (account.bankName != null) {
                    // For example, bank "Acme" and account "123" give "Acme, 123", and with no
                    // bank name just "123".
                    account.bankName + ", " + account.account
                } else {
                    account.account
                }
            )

            // Fields are filled in three passes per setting. Any later pass overrides an earlier
            // one for the same field, so a value in account.data wins over account or bankName.
            myFields?.settings?.forEach { field ->
                if (field.name == ACCOUNT_FIELD_NAME ||
                    field.name == BANK_ACCOUNT_FIELD_NAME ||
                    field.name == CLIENT_EMAIL_FIELD_NAME
                ) {
                    fillViewByType(field.type, field.name, account.account)
                }
                if (account.bankName != null &&
                    field.name == BANK_NAME_FIELD_NAME
                ) {
                    fillViewByType(field.type, field.name, account.bankName)
                }
                account.data[field.name]?.let { fieldValue ->
                    fillViewByType(field.type, field.name, fieldValue)
                }
            }
        }
    }

    // True when the edited value no longer matches the selected payment account template
    private fun isTemplateFormChanged(fieldName: String, value: String): Boolean {
        // With no template selected there is nothing to diverge from, so no edit clears anything.
        val account = currentPaymentAccount ?: return false

        return when (fieldName) {
            // Only these four fields are compared against the template. Edits to any field held in
            // account.data never count as a change.
            ACCOUNT_FIELD_NAME, BANK_ACCOUNT_FIELD_NAME, CLIENT_EMAIL_FIELD_NAME -> account.account != value
            BANK_NAME_FIELD_NAME -> account.bankName != value
            else -> false
        }
    }

    private fun clearPaymentAccountField() {
        currentPaymentAccount = null
        // The text is cleared so the picker no longer shows the dropped account.
        requireView().findViewById<AutoCompleteTextView>(R.id.paymentAccountsText).setText("")
    }

    private fun fillViewByType(type: String, fieldName: String, fieldVale: String) {
        // Select views are looked up by the bare field name and input views by "te" plus the name,
        // which are the tags the lookups expect on the presenter-built views. Title, notice and
        // unknown types are ignored.
        when (type) {
            FieldType.SELECT.type -> {
                requireView().findViewById<LinearLayout>(R.id.llWithdrawalFields).findViewWithTag<AutoCompleteTextView>(fieldName)?.let { view ->
                    (view.adapter as? ArrayAdapter<String>)?.let { adapter ->
                        when (adapter.getPosition(fieldVale)) {
                            -1 -> {
                                // A value not in the dropdown falls back to the first option. An
                                // empty adapter leaves the view untouched. The false argument sets
                                // the text without filtering the dropdown.
                                if (!adapter.isEmpty) {
                                    adapter.getItem(0).let { item ->
                                        view.setText(item, false)
                                    }
                                }
                            }
                            else -> view.setText(fieldVale, false)
                        }
                    }
                }
            }
            FieldType.INPUT.type -> {
                requireView().findViewById<LinearLayout>(R.id.llWithdrawalFields).findViewWithTag<AppCompatEditText>("te$fieldName")?.let{ editText ->
                    editText.setText(fieldVale)
                }
            }
        }
    }


    private fun validateWithdrawalRequest() {
        // Falls back to 0 when no fields are loaded or the code is null.
        withdrawalRequest["paysystemCode"] = myFields?.paysystemCode ?: 0
        withdrawalRequest["amount"] = with(requireView().findViewById<TextInputEditText>(R.id.etWithdrawalAmount).text) {
            // Empty input is sent as 0; otherwise the text is parsed as a Float.
            if (this == null || isEmpty()) {
                0f
            } else {
                toString().toFloat()
            }
        }
        withdrawalRequest["currency"] = requireView().findViewById<AutoCompleteTextView>(R.id.spWithdrawalCurrency).text.toString()
        withdrawalRequest["pincode"] = requireView().findViewById<TextInputEditText>(R.id.etWithdrawalPincode).text.toString()

        // Requires myFields to be loaded. Select fields send the key whose label equals the shown
        // text, and input fields send trimmed text.
        myFields!!.settings.forEach { field ->
            when (field.type) {
                FieldType.SELECT.type -> {
                    @Suppress("UNCHECKED_CAST")
                    val values = field.options!![FieldOption.VALUES.option] as Map<String, String>
                    // Options map keys to labels, so the displayed label is searched to recover
                    // its key. If no label matches, nothing is written, and a key from an earlier
                    // attempt would stay in the map.
                    for ((key, value) in values) {
                        if (value == requireView().findViewById<LinearLayout>(R.id.llWithdrawalFields).findViewWithTag<AutoCompleteTextView>(field.name).text.toString()) {
                            withdrawalRequest[field.name] = key
                            break
                        }
                    }
                }
                FieldType.INPUT.type -> {
                    withdrawalRequest[field.name] = requireView().findViewById<LinearLayout>(R.id.llWithdrawalFields).findViewWithTag<TextInputEditText>("te${field.name}").text.toString().trim()
                }
            }
        }

        // On success the validation result goes to the confirm screen. Errors go to onError, and
        // the preloader is shown while the call is running.
        baseApi.withdrawValidate(withdrawalRequest)
            .doOnSubscribe { onVisiblePreloader(true) }
            .doOnTerminate { onVisiblePreloader(false) }
            .subscribe({ validate ->
                showConfirmFragment(validate)
            }, this::onError)
    }

    private fun showConfirmFragment(validateInfo: WithdrawValidationResult) {
        // The container carries the request map, fields, payment data and validation result to the
        // confirm fragment.
        val container = WithdrawalFullContainer(withdrawalRequest)
        container.fields = myFields!!
        container.paymentsAnswer = myPayments
        container.validate = validateInfo
        withdrawalRequest["paysystemName"] = myPayments.name.toString()
        // The template key is removed when no account is selected, so an id from an earlier
        // attempt is not sent after the template was dropped.
        if (currentPaymentAccount == null) withdrawalRequest.remove("paymentAccountAsTemplate")
        currentPaymentAccount?.let { account ->
            withdrawalRequest["paymentAccountAsTemplate"] = account.id
        }

        val withdrawalConfirmFragment = WithdrawalConfirmFragment()
        withdrawalConfirmFragment.addArguments(container)
        onAttachInnerFragment(withdrawalConfirmFragment, "withdrawalConfirm")
    }

    fun setUpWithdrawalFounds() {
        // The rate and round factor come from the currency whose name is shown in the picker. If
        // none matches, the rate is 0 and the result is "0.00".
        val item = myFields?.currencies?.find { it.name == requireView().findViewById<AutoCompleteTextView>(R.id.spWithdrawalCurrency).text.toString() }
        val rate: Double = item?.rate ?: 0.0
        val roundFactor: Int = item?.roundFactor ?: 100
        val etAmount = with(requireView().findViewById<TextInputEditText>(R.id.etWithdrawalAmount).text.toString()) {
            toDoubleOrNull()
        }

        requireView().findViewById<TextInputEditText>(R.id.etWithdrawalConvertAmount).setText(
            if (etAmount != null && rate > 0) {
                // Rounds to 1/roundFactor, then prints 4 decimals only for 10000, else 2. Example:
                // amount 100, rate 0.0125, factor 100 gives 125.0, rounded to 125, divided to
                // 1.25, shown as "1.25".
                with(String.format("%." + (if (roundFactor == 10000) "4f" else "2f"), (etAmount * rate * roundFactor).roundToLong() / roundFactor.toDouble())) {
                    this
                }
            } else {
                "0.00"
            }
        )
    }

    private fun setUpView(fields: WithdrawPaymentFields) {

        // Shows the available balance with two decimals and its currency, e.g. 1234.5 and USD give
        // "1234.50 USD".
        requireView().findViewById<TextView>(R.id.tvTitleList).text =
            "%.2f".format(fields.availableAmount) +
                    " " +
                    fields.accountCurrency

        requireView().findViewById<AutoCompleteTextView>(R.id.spWithdrawalAccCurrency).apply {
            // The account currency dropdown holds a single entry, preselected without filtering.
            val listOfAccCurrency: Array<String> = arrayOf(fields.accountCurrency)
            val accCurrencyAdapter = ArrayAdapter(requireContext(), R.layout.item_spinner, listOfAccCurrency)
            setAdapter(accCurrencyAdapter)
            setText(listOfAccCurrency.first(), false)
        }

        requireView().findViewById<TextInputLayout>(R.id.llWithdrawalCurrency).apply {
            endIconMode = END_ICON_NONE
        }

        // Not focusable and without a cursor, so the dropdowns act as pickers instead of free
        // text.
        requireView().findViewById<AutoCompleteTextView>(R.id.spWithdrawalAccCurrency).apply {
            isClickable = true
            isFocusable = false
            isCursorVisible = false
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.spWithdrawalCurrency).apply {
            // Currencies with a null name are dropped, and the first remaining one is preselected
            // if any exist.
            val listOfCurrency: List<String> = fields.currencies.mapNotNull { it.name }
            val currencyAdapter = ArrayAdapter(requireContext(), R.layout.item_spinner, listOfCurrency)
            setAdapter(currencyAdapter)
            if (listOfCurrency.isNotEmpty()) setText(listOfCurrency.first(), false)
        }

        // The end icon on the converted amount is hidden unless there is more than one currency.
        if (!(fields.currencies.size > 1)) {
            requireView().findViewById<TextInputLayout>(R.id.llWithdrawalConvertAmount).apply {
                endIconMode = END_ICON_NONE
            }
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.spWithdrawalCurrency).apply {
            isClickable = true
            isFocusable = false
            isCursorVisible = false
        }

        requireView().findViewById<TextInputLayout>(R.id.ilWithdrawalConvertAmount).hint = getString(
            if (fields.paysystemCode == "nt") {
                R.string.send_to_your_neteller
            } else {
                R.string.send_to_your_bank
            }
        )

        // The saved accounts picker is shown only when the user has at least one account.
        // Otherwise it keeps its layout visibility.
        if (fields.userPaymentAccounts.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.paymentAccountsLayout).visibility = VISIBLE
        }

        // Dynamic views are added in the order the settings arrive. validateWithdrawalRequest
        // later reads them back by tag in the same order.
        fields.settings.forEach { field ->
            createAndAddNewField(field)
        }

        requireView().findViewById<LinearLayout>(R.id.llWithdrawalFields).fixMEIZUText()
        // The form root is revealed only after all fields exist.
        requireView().findViewById<LinearLayout>(R.id.rootViewWithdrawal).visibility = VISIBLE
    }

    private fun createAndAddNewField(field: WithdrawSettingsField) {
        // Select and input fields get a change callback that drops the selected template once the
        // value diverges from it. Title and notice fields are display only, and unknown types add
        // nothing.
        val newField: View? = when (field.type) {
            FieldType.SELECT.type -> presenter.createSelectField(field, requireContext()) { newValue ->
                if (isTemplateFormChanged(field.name, newValue)) {
                    clearPaymentAccountField()
                }
            }
            FieldType.INPUT.type -> presenter.createInputField(field, requireContext()) { newValue ->
                if (isTemplateFormChanged(field.name, newValue)) {
                    clearPaymentAccountField()
                }
            }
            FieldType.TITLE.type -> presenter.createTitleField(field, requireContext())
            FieldType.NOTICE.type -> presenter.createNoticeField(field, requireContext())
            else -> null
        }

        newField ?: return

        requireView().findViewById<LinearLayout>(R.id.llWithdrawalFields).addView(newField)
    }

    override fun doOnSuccess() {
        // Attaches a fresh confirm fragment under its own tag, without the arguments container
        // that showConfirmFragment passes.
        onAttachInnerFragment(WithdrawalConfirmFragment(), "withdrawal_confirm")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the soft keyboard the amount and pin fields may have opened.
        Utils.hideKeyBoard(requireActivity())
    }
}
