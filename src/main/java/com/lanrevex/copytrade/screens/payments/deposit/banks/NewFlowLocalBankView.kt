/*
 * Drives a local-bank deposit screen inside a BasePaymentFragment. getRootView inflates the layout
 * and wires the bank picker, the host's amount field and the submit buttons. Picking a bank calls
 * depositBankDetails. buildDetails then filters the answer's items into detailsItems by whether
 * the typed amount fits the instant limit, and fills the transfer-type dropdown. Each choice in
 * selectTransferType shows one of three panes: an instant final check, a generated form, or bank
 * details with step hints. The steps write into fragment.dataManager.depositRequest, which
 * doDeposit sends; a successful answer opens DepositWebViewFragment, and the common* maps carry
 * generated-form keys and choices from buildForm to the form submit.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.content.res.Resources
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositDetailsPaymentAnswer
import com.lanrevex.copytrade.model.DepositDetailsPaymentItem
import com.lanrevex.copytrade.model.DepositNotification
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.model.DoDepositAnswer
import com.lanrevex.copytrade.model.TransferTypesItem
import com.lanrevex.copytrade.screens.dialogs.DepositNotificationDialog
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.screens.payments.deposit.adapters.DepositBankDetailsAdapter
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.LocalizationUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.setTextInputStyles
import com.lanrevex.copytrade.utils.visible
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NewFlowLocalBankView(
    val fragment: BasePaymentFragment,
    depositPaymentsAnswer: DepositPaymentsAnswer
) : BaseDepositView(fragment, depositPaymentsAnswer) {

    /**
     * Inflated layout, set by getRootView; every lookup below goes through it with safe calls, so
     * they do nothing until getRootView has run.
     */
    var viewLocal: View? = null

    /**
     * Bank-details answer for the bank currently picked. It is null before the first answer, after
     * a failed request and after Next is tapped, and while null the amount listener skips
     * re-filtering.
     */
    private var detailsAnswer: DepositDetailsPaymentAnswer? = null
    /**
     * False until the first transfer type has been selected, so that automatic first selection is
     * not sent as a change event.
     */
    private var isSpinnerInitiated = false
    /**
     * Copied from the user data in buildDetails and cleared after the notification dialog has been
     * shown once in showTransferDetails.
     */
    private var needShowNotification = false
    /**
     * Subset of detailsAnswer.items left after the instant-limit filter in updateDetailsItems;
     * spinner positions index into this list, not into the full answer.
     */
    private var detailsItems: List<DepositDetailsPaymentItem>
    /**
     * Limit taken from the first transfer type whose value is instant or India netbanking, using
     * its first max-amount entry; both kinds share this one limit.
     */
    private val maxAvailableAmount =
        depositPaymentsAnswer.transferTypes.firstOrNull { it.value == TransferTypesItem.TRANSFER_TYPE_INSTANT || it.value == TransferTypesItem.TRANSFER_TYPE_INDIA_NETBANKING }?.let {
            it.maxAvailableAmounts?.first()
        }
    /**
     * With no such transfer type the limit is 0, so only an amount of 0 counts as instant.
     */
    private val maxAmountForInstantInCents = maxAvailableAmount?.amountInCents ?: 0

    /**
     * These four maps are keyed by generated form field name and are cleared whenever another bank
     * is picked, because a new details answer rebuilds the form.
     */
    private val commonValues = mutableMapOf<String, Map<String, Any>?>()
    /**
     * Holds the backend keys offered by each dropdown field, in the same order as its displayed
     * values; for bankCode it holds at most the single matched key.
     */
    private val commonTags = mutableMapOf<String, Array<String>?>()
    private val commonSpinners = mutableMapOf<String, AutoCompleteTextView>()
    /**
     * Position last chosen in each dropdown; a field with no entry here is left out of the
     * submitted request.
     */
    private val commonSelectedPositions = mutableMapOf<String, Int>()

    init {
        detailsItems = emptyList()
    }

    /**
     * Builds and wires the whole view. It also restyles and hooks listeners onto views owned by
     * the host fragment (etAmount, spCurrency, swSwapFixRate), so the fragment's view must already
     * exist when this is called.
     */
    override fun getRootView(): View {

        viewLocal = View.inflate(context, R.layout.view_bank_local_new_flow, null)

        // Dividing by 100 drops the cents, e.g. a limit of 150075 cents shows as "1500" followed
        // by the currency name.
        val currencySum = "${maxAmountForInstantInCents / 100} ${maxAvailableAmount?.currencyName}"

        val malaysiaNotifyText = context.getString(
            R.string.malaysia_diversification_notification_text_1,
            currencySum
        ) + " " + context.getString(R.string.malaysia_diversification_notification_text_2)

        viewLocal?.findViewById<TextView>(R.id.malaysiaNotifyText)?.text = malaysiaNotifyText

        viewLocal?.findViewById<AutoCompleteTextView>(R.id.spBanks)?.apply {
            // Puts an empty entry first as a "nothing chosen" row. Once inserted, the first entry
            // is empty, so later calls do not add another even though the shared banks list is
            // changed in place.
            if (depositPaymentsAnswer.banks?.get(0)?.isNotEmpty() == true) {
                depositPaymentsAnswer.banks?.add(0, "")
            }
            setAdapter(
                ArrayAdapter<String>(
                    context,
                    R.layout.item_spinner,
                    depositPaymentsAnswer.banks ?: emptyList()
                )
            )
            // Any pick, even the empty row, discards the previous bank's form state first, so
            // stale field keys or positions cannot leak into the next submit.
            setOnItemClickListener { parent, _, position, _ ->

                commonValues.clear()
                commonTags.clear()
                commonSpinners.clear()
                commonSelectedPositions.clear()

                // The empty placeholder row skips the request and falls to the else branch, which
                // disables Next and hides the bank info block.
                if (parent?.getItemAtPosition(position).toString().isNotEmpty()) {
                    // billingAddress is "wallet:" plus the wallet currency name, e.g.
                    // "wallet:USD"; the bank name is the exact text of the picked row.
                    fragment.baseApi.depositBankDetails(
                        hashMapOf(
                            "billingAddress" to "wallet:${
                                fragment.dataManager.walletInfo?.currency?.name
                            }",
                            "paysystemCode" to depositPaymentsAnswer.code,
                            "bankName" to parent?.getItemAtPosition(position).toString()
                        )
                    ).doOnSubscribe {
                        fragment.rootActivity.onVisiblePreloader(true)
                    }.doOnTerminate {
                        fragment.rootActivity.onVisiblePreloader(false)
                    }.subscribe({
                        // clientBank must be stored before buildDetails, because buildForm looks
                        // it up to match the bankCode field.
                        fragment.dataManager.depositRequest["clientBank"] =
                            parent?.getItemAtPosition(position).toString()
                        buildDetails(it)
                    }, {
                        // Resetting these makes the amount listener stop redrawing for the bank
                        // whose details failed to load.
                        detailsItems = emptyList()
                        detailsAnswer = null
                        needShowNotification = false
                        fragment.showErrorDepFields(
                            it,
                            fragment.requireView(),
                            fragment.dataManager.depositRequest["amount"].toString().toDoubleOrNull() ?: 0.0,
                            fragment.dataManager.depositRequest["currency"].toString()
                        )
                    })
                } else {
                    viewLocal?.findViewById<MaterialButton>(R.id.btnNext)?.isEnabled = false
                    viewLocal?.findViewById<LinearLayout>(R.id.clInfo)?.visibility = View.GONE
                }
            }
            // Sets the host fragment's title; it sits in this block only by placement and does not
            // depend on the bank picker.
            fragment.view!!.findViewById<TextView>(R.id.tvTitle1).text =
                fragment.getString(R.string.deposit_details)
        }

        // Labels for the two summary rows whose values updateFinalCheckAmount fills in.
        viewLocal?.findViewById<View>(R.id.toSend)?.findViewById<TextView>(R.id.labelView)?.text =
            context.getString(R.string.to_send)

        viewLocal?.findViewById<View>(R.id.willBeAdded)
            ?.findViewById<TextView>(R.id.labelView)?.text =
            context.getString(R.string.will_be_added)

        // Runs on every edit of the host amount field. A non-numeric or empty text counts as 0 for
        // filtering, while the raw text is still shown beside the currency.
        onChange(fragment.view!!.findViewById(R.id.etAmount)) { _, text ->

            val currency =
                fragment.view!!.findViewById<AutoCompleteTextView>(R.id.spCurrency)?.text
                    ?: depositPaymentsAnswer.currencies?.get(0)?.name

            val amount = text.toLongOrNull() ?: 0L

            viewLocal?.findViewById<TextView>(R.id.tvBankDetailsAmount)?.text =
                "$text $currency"

            updateFinalCheckAmount()
            setUpUnderLineBalance(text)

            // Only a change in the number of visible items rebuilds the dropdown. For example,
            // with a 1500 limit and items [instant, bank transfer], typing 1500 keeps both (150000
            // <= 150000), while 1501 drops instant, so the size goes from 2 to 1 and the spinner
            // is redrawn and re-selects its first entry.
            detailsAnswer?.apply {
                val needRedrawInputs = updateDetailsItems(amount, this)
                if (needRedrawInputs) {
                    buildTransferTypesView(this)
                }
            }

        }

        // Draws the balance line once for an empty amount before any typing.
        setUpUnderLineBalance("0")

        // The amount event fires only when focus leaves the field, so it is sent once per edit
        // rather than on every keystroke.
        fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount)
            .setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) sendAmountChangedEvent(
                    fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString()
                )
            }

        // Flipping the fixed-rate switch only recomputes the balance line with the current amount;
        // the checked state itself is not read here.
        fragment.view!!.findViewById<SwitchCompat>(R.id.swSwapFixRate)
            .setOnCheckedChangeListener { _, _ ->
                setUpUnderLineBalance(fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString())
            }

        // Help dialog for the fixed rate: Cancel does nothing beyond closing, and Learn more opens
        // the help link.
        fragment.view!!.findViewById<ImageButton>(R.id.idFixRateHelp).setOnClickListener {

            val buttons = arrayListOf(
                DialogButton(
                    fragment.getString(R.string.cancel),
                    {}
                ),
                DialogButton(
                    fragment.getString(R.string.Learn_more),
                    {
                        openUrl(context.getString(R.string.help_fixrate_link))
                    },
                    ContextCompat.getColor(App.context, R.color.blue)
                )
            )

            MainDialog(
                fragment.getString(R.string.help_fixrate_title),
                fragment.getString(R.string.help_fixrate_body),
                null,
                buttons
            ).show(fragment.requireFragmentManager(), null)

        }

        // Stays disabled until updateFinalCheckAmount sees a whole amount above 0.
        viewLocal?.findViewById<MaterialButton>(R.id.makeDepositButton)?.isEnabled = false

        viewLocal?.findViewById<MaterialButton>(R.id.makeDepositButton)?.setOnClickListener {
            doInstantDeposit()
        }

        // Tapping the view background hides the soft keyboard.
        viewLocal?.rootView?.setOnClickListener {
            Utils.hideKeyBoard(fragment.activity)
        }

        // Enabled only once buildViewDetailsForItem has bank details to show.
        viewLocal?.findViewById<MaterialButton>(R.id.btnNext)?.isEnabled = false

        // Submit for the generated form. The button is made unclickable until the request ends, to
        // block double submits, and is released in doAfterTerminate on both success and error.
        viewLocal?.findViewById<MaterialButton>(R.id.formMakeDepositButton)
            ?.setOnClickListener { button ->
                button.isClickable = false
                val amount = fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount)

                // A blank or non-integer amount, decimals included, is sent as 0.
                val amountInMultiplication = amount?.text.toString().toIntOrNull() ?: 0
                fragment.dataManager.depositRequest["amount"] = amountInMultiplication

                // Text inputs go into this copy only, so the shared depositRequest does not keep
                // them; dropdown keys are written to both.
                val request = HashMap(fragment.dataManager.depositRequest)

                // bankCode has no input view of its own, so its key comes from commonTags as
                // resolved in buildForm; if the bank was not found among the values, the key is
                // not sent.
                commonTags[BANK_CODE_FORM_TAG]?.firstOrNull()?.let {
                    request[BANK_CODE_FORM_TAG] = it
                }

                // Children that are not TextInputLayout are skipped.
                for (i in 0 until fragment.view!!.findViewById<LinearLayout>(R.id.formFields).childCount) {
                    val tiLayout =
                        fragment.view!!.findViewById<LinearLayout>(R.id.formFields).getChildAt(i) as? TextInputLayout

                    tiLayout?.apply {
                        val textInput = (editText as? TextInputEditText)
                        if (textInput != null) {
                            request[tag.toString()] = textInput.text.toString()
                        }

                        // For a dropdown the request carries the backend key at the chosen
                        // position, not the displayed text. For example, keys ["K1", "K2"] with
                        // position 1 send "K2".
                        if (editText is AutoCompleteTextView) {
                            commonSelectedPositions[tag]?.let { position ->

                                val tagName = commonTags[tag]?.get(position)

                                Log.d("IB deposit", "spTag=$tagName")
                                (fragment.dataManager.depositRequest as MutableMap<String, Any?>)[tag.toString()] = tagName
                                request[tag.toString()] = tagName
                            }
                        }
                    }
                }

                // The event holds the same request copy that is sent below.
                AnalyticsUtils.trackCommonEvent(
                    AFInAppEventType.CONTENT_VIEW, HashMap(
                        hashMapOf(
                            AFInAppEventParameterName.CONTENT_TYPE to "deposit",
                            AFInAppEventParameterName.CONTENT_ID to "make_deposit_btn_clicked",
                            "deposit_data" to request
                        )
                    )
                )

                // A successful answer opens the payment web view; an error is shown on the host's
                // fields.
                fragment.baseApi.doDeposit(request)
                    .doOnSubscribe {
                        Utils.hideKeyBoard(fragment.activity)
                        this@NewFlowLocalBankView.fragment.rootActivity.onVisiblePreloader(
                            true
                        )
                    }
                    .doAfterTerminate {
                        button.isClickable = true
                        this@NewFlowLocalBankView.fragment.rootActivity.onVisiblePreloader(
                            false
                        )
                    }.subscribe({
                        initWebView(it)
                    }, {
                        // The amount was just stored as an Int, so its text always parses here.
                        fragment.showErrorDepFields(
                            it,
                            fragment.requireView(),
                            this@NewFlowLocalBankView.fragment.dataManager.depositRequest["amount"].toString()
                                .toDouble(),
                            this@NewFlowLocalBankView.fragment.dataManager.depositRequest["currency"].toString()
                        )
                    })
            }

        // Restyles the host's amount block and removes the padding around the builder container
        // that holds this view.
        fragment.view!!.findViewById<ConstraintLayout>(R.id.containerDepositAmount)
            .setBackgroundColor(ContextCompat.getColor(App.context, R.color.white))

        fragment.view!!.findViewById<FrameLayout>(R.id.flBuilderContainer).setPadding(0, 0, 0, 0)

        // Returns an empty View only if inflation left viewLocal null.
        return viewLocal ?: View(context)
    }

    /**
     * Refreshes the instant-deposit summary from the current amount and currency. The currency is
     * matched by the exact text of spCurrency, and with no match both the sign and the rate are
     * null.
     */
    private fun updateFinalCheckAmount() {
        val currency = depositPaymentsAnswer.currencies?.firstOrNull {
            it?.name == fragment.view!!.findViewById<AutoCompleteTextView>(R.id.spCurrency)?.text.toString()
        }
        val amount = fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString()
        val amountInMultiplication = amount.toIntOrNull() ?: 0

        // A whole amount above 0 enables the instant deposit button, e.g. "250" enables it, while
        // "0", "" or "12.5" disable it.
        viewLocal?.findViewById<MaterialButton>(R.id.makeDepositButton)?.isEnabled =
            amountInMultiplication > 0

        // The sent sum uses a factor of 1.0 with the deposit currency's sign; the credited sum
        // below uses the matched currency's rate with the wallet currency's sign.
        viewLocal?.findViewById<View>(R.id.toSend)
            ?.findViewById<TextView>(R.id.valueView)?.text =
            "${currency?.sign}${amount.convertToDollar(1.0)}"

        viewLocal?.findViewById<View>(R.id.willBeAdded)
            ?.findViewById<TextView>(R.id.valueView)?.text =
            "${
                fragment.dataManager.walletInfo?.currency?.sign
            }${amount.convertToDollar(currency?.rate)}"
    }

    /**
     * Instant path: sends the shared depositRequest itself, not a copy, after writing the amount
     * and today's date into it.
     */
    private fun doInstantDeposit() {
        // Disabled for the duration of the request and re-enabled in doAfterTerminate, so repeated
        // taps cannot start parallel deposits.
        viewLocal?.findViewById<MaterialButton>(R.id.makeDepositButton)?.isEnabled = false

        AnalyticsUtils.trackCommonEvent(
            AFInAppEventType.CONTENT_VIEW, HashMap(
                hashMapOf(
                    AFInAppEventParameterName.CONTENT_TYPE to "deposit",
                    AFInAppEventParameterName.CONTENT_ID to "make_deposit_btn_clicked",
                    "deposit_data" to fragment.dataManager.depositRequest
                )
            )
        )

        val amount = fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount)

        val amountInMultiplication = amount?.text.toString().toIntOrNull() ?: 0
        fragment.dataManager.depositRequest["amount"] = amountInMultiplication

        // Locale.UK keeps the digits in plain ASCII form whatever the device language; the date is
        // today's date in the device time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
        fragment.dataManager.depositRequest["paymentDate"] = sdf.format(Date())

        fragment.baseApi.doDeposit(fragment.dataManager.depositRequest)
            .doOnSubscribe {
                Utils.hideKeyBoard(fragment.activity)
                fragment.rootActivity.onVisiblePreloader(true)
            }.doAfterTerminate {
                viewLocal?.findViewById<MaterialButton>(R.id.makeDepositButton)?.isEnabled = true
                fragment.rootActivity.onVisiblePreloader(false)
            }.subscribe({
                initWebView(it)
            }, {
                fragment.showErrorDepFields(
                    it,
                    fragment.requireView(),
                    fragment.dataManager.depositRequest["amount"].toString().toDouble(),
                    fragment.dataManager.depositRequest["currency"].toString()
                )
            })

    }

    /**
     * Opens the deposit web view only while the fragment is attached, since a fragment transaction
     * on a detached fragment would fail. executePendingTransactions makes the switch happen at
     * once instead of later.
     */
    private fun initWebView(doDepositAnswer: DoDepositAnswer) {
        if (fragment.isAdded) {
            val newFragment = DepositWebViewFragment()
            newFragment.addArguments(doDepositAnswer)
            fragment.onAttachInnerFragment(newFragment, "webView")
            fragment.fragmentManager?.executePendingTransactions()
        }
    }

    /**
     * Entry point after bank details arrive. It filters items by amount, refreshes the summary,
     * builds the transfer-type dropdown (which selects the first type) and wires Next. It then
     * fills the bank info, the final check when an instant item exists, and the form when a
     * netbanking item exists.
     */
    fun buildDetails(detailsAnswer: DepositDetailsPaymentAnswer) {
        this.detailsAnswer = detailsAnswer
        needShowNotification = depositPaymentsAnswer.userData.needShowNotification

        val amount = fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString()
        val amountInMultiplication = amount.toLongOrNull() ?: 0L

        updateDetailsItems(amountInMultiplication, detailsAnswer)

        updateFinalCheckAmount()
        buildTransferTypesView(detailsAnswer)

        // Next swaps this view for LocalNotifyView in the host's builder container. It passes only
        // the non-instant, non-netbanking transfer types that are still visible.
        viewLocal?.findViewById<MaterialButton>(R.id.btnNext)?.setOnClickListener {
            val amount2 =
                fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text.toString().checkBalanceIsEmpty()
            fragment.dataManager.depositRequest["amount"] = amount2.toIntOrNull() ?: 0

            fragment.view!!.findViewById<FrameLayout>(R.id.flBuilderContainer).removeAllViews()

            val transferTypeList: List<TransferTypesItem> = detailsItems.map {
                it.transferType
            }.filter {
                it.value != TransferTypesItem.TRANSFER_TYPE_INSTANT && it.value != TransferTypesItem.TRANSFER_TYPE_INDIA_NETBANKING
            }

            // Clearing these stops the host's amount listener from redrawing a view that has just
            // been removed. The lambda still uses the detailsAnswer parameter, so
            // paymentProofExampleUrl stays available.
            detailsItems = emptyList()
            this.detailsAnswer = null

            fragment.view!!.findViewById<FrameLayout>(R.id.flBuilderContainer).addView(
                LocalNotifyView(
                    fragment,
                    depositPaymentsAnswer,
                    transferTypeList,
                    detailsAnswer.paymentProofExampleUrl
                ).getRootView()
            )

            // Scrolls the host's details back to the top so the new view starts in sight.
            fragment.view!!.findViewById<NestedScrollView>(R.id.rootDetails)
                .scrollTo(0, 0)
        }

        //placing view with bank info
        buildViewDetailsForItem(detailsItems.firstOrNull() ?: detailsAnswer.items[0])
        // Only the first instant item feeds the final check, and only the first netbanking item's
        // formFields build the form.
        detailsAnswer.items.firstOrNull {
            it.transferType.value == TransferTypesItem.TRANSFER_TYPE_INSTANT
        }?.let {
            buildViewFinalCheck(it.transferType)
        }

        detailsAnswer.items.firstOrNull { item ->
            item.transferType.value == TransferTypesItem.TRANSFER_TYPE_INDIA_NETBANKING
        }?.let {
            buildForm(it.formFields)
        }
    }

    /**
     * Fills the instant summary with three rows: the bank text currently in the bank picker (empty
     * if unreadable), a fixed wallet label, and the transfer type's label.
     */
    private fun buildViewFinalCheck(transferType: TransferTypesItem) {
        viewLocal?.findViewById<LinearLayout>(R.id.finalCheckFields)?.apply {
            removeAllViews()
            val bankName =
                viewLocal?.findViewById<AutoCompleteTextView>(R.id.spBanks)?.text?.toString()
                    ?: ""
            addView(
                buildFinalCheckItem(
                    context.getString(R.string.bank_name),
                    bankName,
                    this
                )
            )
            addView(
                buildFinalCheckItem(
                    context.getString(R.string.account),
                    context.getString(R.string.wallet),
                    this
                )
            )
            addView(
                buildFinalCheckItem(
                    context.getString(R.string.payment_method),
                    transferType.label,
                    this
                )
            )
        }
    }

    /**
     * Inflates with attachToRoot false so the parent's layout params apply, and the caller adds
     * the row itself.
     */
    private fun buildFinalCheckItem(label: String, value: String, parent: ViewGroup): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_final_check, parent, false)
        view.findViewById<TextView>(R.id.labelView).text = label
        view.findViewById<TextView>(R.id.valueView).text = value
        return view
    }

    /**
     * Shows the bank fields of one item and enables Next. It also records that item's beneficiary
     * bank name in depositRequest, so the last item shown decides the value sent.
     */
    private fun buildViewDetailsForItem(detailsItem: DepositDetailsPaymentItem) {
        viewLocal?.findViewById<MaterialButton>(R.id.btnNext)?.isEnabled = true
        fragment.dataManager.depositRequest["beneficiaryBank"] = detailsItem.beneficiaryBankName
        viewLocal?.findViewById<RecyclerView>(R.id.rcBankDetails)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter =
                DepositBankDetailsAdapter(
                    detailsItem.fields
                )
        }
        viewLocal?.findViewById<LinearLayout>(R.id.clInfo)?.visibility = View.VISIBLE

    }

    /**
     * Rebuilds detailsItems for the given amount and reports whether the count changed. Instant
     * and netbanking items stay only while amount * 100 is within the limit in cents, and other
     * items always stay. Only the size is compared, which is enough because crossing the limit
     * removes or restores those items together.
     */
    private fun updateDetailsItems(
        amount: Long,
        detailsAnswer: DepositDetailsPaymentAnswer,
    ): Boolean {
        val previousSize = detailsItems.size
        val amountIsInstant = amount * 100 <= maxAmountForInstantInCents
        detailsItems = detailsAnswer.items.filter { item ->
            val isInstant =
                item.transferType.value == TransferTypesItem.TRANSFER_TYPE_INDIA_NETBANKING || item.transferType.value == TransferTypesItem.TRANSFER_TYPE_INSTANT
            //if instant and amount more than allows - hide
            //else show all
            !isInstant || amountIsInstant
        }

        return previousSize != detailsItems.size
    }


    /**
     * Fills the transfer-type dropdown from detailsItems and selects its first entry. With no
     * items it returns early and leaves the previous dropdown and panes unchanged.
     */
    private fun buildTransferTypesView(detailsAnswer: DepositDetailsPaymentAnswer) {

        if (detailsItems.isEmpty()) {
            return
        }

        val transferTypes = detailsItems.map {
            it.transferType
        }

        viewLocal?.findViewById<AutoCompleteTextView>(R.id.spNewFlowTransferType)?.apply spinner@{
            val transferTypeLabels = transferTypes.map { it.label }
            setAdapter(
                ArrayAdapter<String>(
                    context,
                    R.layout.item_spinner,
                    transferTypeLabels
                )
            )
            setOnItemClickListener { _, _, position, _ ->
                selectTransferType(position, detailsAnswer)
            }

            if (transferTypeLabels.isNotEmpty()) {
                // setText with filtering off does not trigger the item click listener, so the
                // first type is selected explicitly on the next line.
                setText(transferTypeLabels[0], false)
                selectTransferType(0, detailsAnswer)
                viewLocal?.findViewById<LinearLayout>(R.id.transferDetailsLayout)?.visibility =
                    View.VISIBLE

            } else {
                viewLocal?.findViewById<LinearLayout>(R.id.transferDetailsLayout)?.visibility =
                    View.GONE
            }

        }

    }

    /**
     * Applies the chosen transfer type: writes its value to depositRequest and shows the matching
     * pane. A position outside detailsItems does nothing.
     */
    private fun selectTransferType(
        position: Int,
        detailsAnswer: DepositDetailsPaymentAnswer
    ) {
        val selectedTransferType = detailsItems.getOrNull(position)?.transferType ?: return
        (fragment.dataManager.depositRequest as MutableMap<String, Any?>)["transferType"] = selectedTransferType.value

        when (selectedTransferType.value) {
            TransferTypesItem.TRANSFER_TYPE_INSTANT -> {
                showFinalCheck()
            }

            TransferTypesItem.TRANSFER_TYPE_INDIA_NETBANKING -> {
                showForm()
            }

            else -> {
                showTransferDetails(selectedTransferType, detailsAnswer, position)
            }
        }

        // Only the first selection on this instance is skipped. Later ones are tracked, including
        // the automatic re-selection when the list is redrawn after an amount change.
        if (isSpinnerInitiated) {
            AnalyticsUtils.trackCommonEvent(
                "deposit_transfer_type_changed",
                HashMap(hashMapOf("transfer_type_id" to selectedTransferType.value.toString()))
            )
        } else {
            isSpinnerInitiated = true
        }
    }

    /**
     * Pane for ordinary transfers: bank details, notifications and three step hints chosen by
     * position and payment system code.
     */
    private fun showTransferDetails(
        selectedTransferType: TransferTypesItem,
        detailsAnswer: DepositDetailsPaymentAnswer,
        position: Int
    ) {
        viewLocal?.findViewById<FrameLayout>(R.id.finalCheckLayout)?.visibility = View.GONE
        viewLocal?.findViewById<Space>(R.id.spaceBottom)?.visibility = View.GONE
        viewLocal?.findViewById<LinearLayout>(R.id.formLayout)?.visibility = View.GONE
        viewLocal?.findViewById<LinearLayout>(R.id.transferDetailsLayout)?.visibility =
            View.VISIBLE
        viewLocal?.findViewById<LinearLayout>(R.id.nextStepBottom)?.visibility = View.VISIBLE

        val amount = fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount)
        val amountInMultiplication =
            (amount?.text.toString().toLongOrNull() ?: 0L)
        // Same limit test as updateDetailsItems, e.g. a limit of 150000 cents allows amounts up to
        // 1500.
        val amountIsInstant =
            amountInMultiplication * 100 <= maxAmountForInstantInCents
        // The notify card appears only when the answer offers an instant item and the amount still
        // fits the limit, pointing users to the instant option.
        viewLocal?.findViewById<CardView>(R.id.malaysiaNotifyCard)?.visible(
            detailsAnswer.items.any { it.transferType.value == TransferTypesItem.TRANSFER_TYPE_INSTANT } && amountIsInstant
        )

        // The dialog is shown at most once per details answer, since buildDetails sets the flag
        // again each time.
        if (needShowNotification) {
            needShowNotification = false
            showDialog(selectedTransferType, detailsAnswer.notifications)
        }
        //placing view with bank info
        buildViewDetailsForItem(detailsItems[position])
        showDepositNotification(selectedTransferType, detailsAnswer.notifications)

        // With more than three items the index is shifted down by one, so the hints line up with
        // the later entries. For example, with four items position 2 becomes 1 (ATM hints), and
        // position 0 becomes -1, which falls to the else branches below.
        val pos = when (detailsItems.size > 3) {
            true -> position - 1
            false -> position
        }

        val depositImageByPosition = getDepositImageByPosition(pos, depositPaymentsAnswer.code)

        viewLocal?.findViewById<ImageView>(R.id.image1)
            ?.setImageResource(depositImageByPosition[0])
        viewLocal?.findViewById<ImageView>(R.id.image2)
            ?.setImageResource(depositImageByPosition[1])
        viewLocal?.findViewById<ImageView>(R.id.image3)
            ?.setImageResource(depositImageByPosition[2])

        val depositStringByPosition = getDepositStringByPosition(pos, depositPaymentsAnswer.code)

        viewLocal?.findViewById<TextView>(R.id.text1)?.text =
            depositStringByPosition[0]
        viewLocal?.findViewById<TextView>(R.id.text2)?.text =
            depositStringByPosition[1]
        viewLocal?.findViewById<TextView>(R.id.text3)?.text =
            depositStringByPosition[2]

    }

    /**
     * Shows only the generated form pane and the bottom spacer, hiding transfer details, the Next
     * bar and the final check.
     */
    private fun showForm() {
        viewLocal?.findViewById<LinearLayout>(R.id.transferDetailsLayout)?.visibility = View.GONE
        viewLocal?.findViewById<LinearLayout>(R.id.nextStepBottom)?.visibility = View.GONE
        viewLocal?.findViewById<FrameLayout>(R.id.finalCheckLayout)?.visibility = View.GONE
        viewLocal?.findViewById<Space>(R.id.spaceBottom)?.visibility = View.VISIBLE
        viewLocal?.findViewById<LinearLayout>(R.id.formLayout)?.visibility = View.VISIBLE
    }


    /**
     * Shows only the instant final check pane and the bottom spacer; showForm and
     * showTransferDetails hide this pane again.
     */
    private fun showFinalCheck() {
        viewLocal?.findViewById<LinearLayout>(R.id.transferDetailsLayout)?.visibility = View.GONE
        viewLocal?.findViewById<LinearLayout>(R.id.nextStepBottom)?.visibility = View.GONE
        viewLocal?.findViewById<LinearLayout>(R.id.formLayout)?.visibility = View.GONE
        viewLocal?.findViewById<FrameLayout>(R.id.finalCheckLayout)?.visibility = View.VISIBLE
        viewLocal?.findViewById<Space>(R.id.spaceBottom)?.visibility = View.VISIBLE
    }

    /**
     * Builds the form from formFields["fields"], a list of field maps with name, label and
     * optional values. A field without values becomes a text input tagged with its name; a field
     * with values becomes a dropdown. The submit handler reads each field back by that tag.
     */
    private fun buildForm(formFields: Map<*, *>?) {
        viewLocal?.findViewById<LinearLayout>(R.id.formFields)?.removeAllViews()

        val fields: ArrayList<Map<String, Any>>? =
            (formFields?.get("fields") as? ArrayList<Map<String, Any>>)


        fields?.forEach {
            if (it["values"] == null) {
                val textInput = TextInputLayout(
                    ContextThemeWrapper(
                        context,
                        R.style.EditTextInputThemeOutlineDense
                    ),
                    null,
                    R.attr.outlineEditTextStyle
                ).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                    // 16 and 56 below are dp values converted to pixels with the system display
                    // density.
                    val marginBottom = 16
                    setPadding(
                        0,
                        0,
                        0,
                        (marginBottom * Resources.getSystem().displayMetrics.density).toInt()
                    )
                    id = View.generateViewId()
                    tag = it["name"].toString()
                    hint = it["label"].toString()
                    isErrorEnabled = true
                    setTextInputStyles(this)
                }

                val editText = TextInputEditText(
                    ContextThemeWrapper(
                        textInput.context,
                        R.style.textRegular14Black
                    )
                ).apply {
                    val heightPx = (56 * Resources.getSystem().displayMetrics.density).toInt()
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        heightPx
                    )
                    id = View.generateViewId()
                    maxLines = 1
                    // Typing clears any error the server put on this field.
                    onChange(this) { _, _ ->
                        textInput.apply {
                            error = null
                            isErrorEnabled = false
                        }
                    }
                }
                textInput.addView(editText)
                viewLocal?.findViewById<LinearLayout>(R.id.formFields)?.addView(textInput)
            } else {
                // values is keyed by currency name, e.g. {"USD": {"K1": "Bank A", "K2": "Bank
                // B"}}. Only the entry for the currency currently in spCurrency is used, with its
                // values shown and its keys sent. Both come from the same inner map and so share
                // one order.
                val label = it["name"].toString()
                val values = (it["values"] as? Map<String, Any>)
                val spinnerValues =
                    (values?.get(fragment.view!!.findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()) as? Map<String, Any>)?.values?.toTypedArray()
                val spinnerTags =
                    (values?.get(fragment.view!!.findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()) as? Map<String, Any>)?.keys
                        ?.toTypedArray()

                // bankCode gets no view: the bank already picked is looked up among the displayed
                // values. For example, clientBank "Bank B" gives index 1 and key ["K2"]. With no
                // match the index is -1 and the stored key list is null, so the key is left out on
                // submit.
                if (label == BANK_CODE_FORM_TAG) {
                    val clientBank = fragment.dataManager.depositRequest["clientBank"]
                    val clientBankIndex = spinnerValues?.indexOf(clientBank) ?: -1
                    val clientBankCode = spinnerTags?.getOrNull(clientBankIndex)?.let { arrayOf(it) }
                    commonSelectedPositions[label] = clientBankIndex
                    commonTags[label] = clientBankCode
                } else {
                    commonValues[label] = values
                    commonTags[label] = spinnerTags

                    Log.d("spinnerValues", spinnerValues.toString())
                    val textInput = TextInputLayout(
                        ContextThemeWrapper(
                            context,
                            R.style.MaterialDropDown
                        ),
                        null,
                        R.attr.DropDownStyle
                    )

                    textInput.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                    textInput.id = View.generateViewId()
                    textInput.hint = it["label"].toString()
                    textInput.tag = label
                    textInput.isErrorEnabled = true
                    textInput.isHintEnabled = true
                    textInput.isHelperTextEnabled = false

                    val spinner = AutoCompleteTextView(
                        textInput.context,
                        null,
                        R.attr.SpinnerStyle
                    )
                    spinner.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // TYPE_NULL stops the keyboard from opening, so the field can only be set by
                    // picking from the list.
                    spinner.inputType = InputType.TYPE_NULL
                    spinner.setSingleLine(false)
                    spinner.setAdapter(
                        ArrayAdapter(
                            spinner.context,
                            R.layout.item_spinner,
                            spinnerValues ?: arrayOf()
                        )
                    )
                    // Only the picked position is stored; it is turned into a key when the form is
                    // submitted.
                    spinner.setOnItemClickListener { _, _, position, _ ->
                        commonSelectedPositions[label] = position
                    }

                    textInput.addView(spinner)
                    viewLocal?.findViewById<LinearLayout>(R.id.formFields)?.addView(textInput)
                }
            }
        }
    }

    /**
     * Returns three step icons. For the codes "ind", "ind_g_lb" and "ind_octa" the position is
     * ignored. Otherwise positions 0 to 2 pick their own first icon, and any other position, -1
     * included, gets the else set.
     */
    fun getDepositImageByPosition(position: Int, code: String? = ""): IntArray {
        return when (code) {
            "ind", "ind_g_lb", "ind_octa" -> {
                return intArrayOf(
                    R.drawable.ic_smartphone,
                    R.drawable.ic_list,
                    R.drawable.ic_download
                )
            }

            else -> {
                when (position) {
                    0 -> {
                        intArrayOf(R.drawable.ic_smartphone, R.drawable.ic_list, R.drawable.ic_download)
                    }

                    1 -> {
                        intArrayOf(R.drawable.ic_atm, R.drawable.ic_list, R.drawable.ic_download)
                    }

                    2 -> {
                        intArrayOf(R.drawable.ic_bank, R.drawable.ic_list, R.drawable.ic_download)
                    }

                    else -> intArrayOf(
                        R.drawable.ic_smartphone,
                        R.drawable.ic_list,
                        R.drawable.ic_smartphone
                    )
                }
            }
        }
    }

    /**
     * Step texts matching getDepositImageByPosition: the listed codes and any position outside 0
     * to 2 get the online texts, 1 gets the ATM texts and 2 gets the deposit texts.
     */
    fun getDepositStringByPosition(position: Int, code: String? = ""): Array<String> {
        return when (code) {
            "ind", "ind_g_lb", "ind_octa" -> {
                return arrayOf(
                    context.getString(R.string.local_bank_transfertype_online_1),
                    context.getString(R.string.local_bank_transfertype_online_2),
                    context.getString(R.string.local_bank_transfertype_online_3),
                )
            }

            else -> {
                when (position) {
                    0 -> {
                        return arrayOf(
                            context.getString(R.string.local_bank_transfertype_online_1),
                            context.getString(R.string.local_bank_transfertype_online_2),
                            context.getString(R.string.local_bank_transfertype_online_3),
                        )
                    }

                    1 -> {
                        return arrayOf(
                            context.getString(R.string.local_bank_transfertype_atm_1),
                            context.getString(R.string.local_bank_transfertype_atm_2),
                            context.getString(R.string.local_bank_transfertype_atm_3),
                        )
                    }

                    2 -> {
                        return arrayOf(
                            context.getString(R.string.local_bank_transfertype_deposit_1),
                            context.getString(R.string.local_bank_transfertype_deposit_2),
                            context.getString(R.string.local_bank_transfertype_deposit_3),
                        )
                    }

                    else -> {
                        return arrayOf(
                            context.getString(R.string.local_bank_transfertype_online_1),
                            context.getString(R.string.local_bank_transfertype_online_2),
                            context.getString(R.string.local_bank_transfertype_online_3),
                        )
                    }
                }
            }
        }
    }

    /**
     * Pops a dialog with the notifications that have no transfer type or match the chosen one.
     */
    private fun showDialog(
        transferType: TransferTypesItem,
        bankDetailsNotifications: ArrayList<DepositNotification>
    ) {
        DepositNotificationDialog.newInstance(
            bankDetailsNotifications.filter {
                it.transferType == null ||
                        it.transferType == transferType.value
            }
        ).show(fragment.requireFragmentManager(), "")
    }

    /**
     * Uses the same filter as showDialog and resets the notification block to collapsed each time
     * a transfer type is shown. Tapping the header expands the list, and confirming collapses it
     * again; the header arrow is turned 180 degrees for right-to-left layouts.
     */
    private fun showDepositNotification(
        transferType: TransferTypesItem,
        bankDetailsNotifications: ArrayList<DepositNotification>
    ) {
        viewLocal?.findViewById<DepositNotificationView>(R.id.depositNotificationsView)
            ?.apply {
                setDepositNotifications(
                    bankDetailsNotifications.filter {
                        it.transferType == null ||
                                it.transferType == transferType.value
                    }
                )
            }

        viewLocal?.findViewById<View>(R.id.depositNotificationButton)
            ?.findViewById<ImageView>(R.id.depositNotificationHeaderArrow)?.apply {
                rotation = if (LocalizationUtils.isRTL()) 180F else 0F
            }

        viewLocal?.findViewById<View>(R.id.depositNotificationButton)?.visibility = View.VISIBLE
        viewLocal?.findViewById<DepositNotificationView>(R.id.depositNotificationsView)?.visibility =
            View.GONE

        viewLocal?.findViewById<View>(R.id.depositNotificationButton)?.setOnClickListener {
            viewLocal?.findViewById<View>(R.id.depositNotificationButton)?.visibility = View.GONE
            viewLocal?.findViewById<DepositNotificationView>(R.id.depositNotificationsView)?.visibility =
                View.VISIBLE
        }
        viewLocal?.findViewById<DepositNotificationView>(R.id.depositNotificationsView)
            ?.setOnConfirmClickListener {
                viewLocal?.findViewById<View>(R.id.depositNotificationButton)?.visibility = View.VISIBLE
                viewLocal?.findViewById<DepositNotificationView>(R.id.depositNotificationsView)?.visibility =
                    View.GONE
            }
    }

    companion object {
        /**
         * Name of the form field that is filled from the picked bank instead of a visible input.
         */
        private const val BANK_CODE_FORM_TAG = "bankCode"
    }
}
