/*
 * Builds the deposit notification form for a local bank transfer and keeps the fragment's shared
 * depositRequest map in step with each input: amount, currency, transfer type, payment date,
 * sender details and an optional photo of the payment proof. getRootView must run first, because
 * it sets viewNotify, which the listeners and the other methods read. Picking a transfer type
 * rebuilds the sender-details subview through adaptViewForTransferType, which inflates a UPI or a
 * bank layout and nulls the request keys that only the other layout fills. On Next, a form without
 * a photo is validated and a reminder dialog shown, while a form with a photo is sent through
 * doDeposit, which ends in onSuccess navigation or onError reporting. When isLocalWithCombined is
 * true, the code, slug and bank list come from comboBankOptions.localBankPayment rather than from
 * the answer itself.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.model.DoDepositAnswer
import com.lanrevex.copytrade.model.TransferTypesItem
import com.lanrevex.copytrade.screens.dialogs.DepositPaymentProofReminderDialog
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.fixMEIZUText
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.setVisibilityByTag
import com.lanrevex.copytrade.utils.showSnapMessage
import com.lanrevex.copytrade.utils.takePhoto
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

/**
 * Deposit view for local bank payments; transferTypes fill the transfer-type dropdown, and
 * paymentProofExampleUrl reaches the reminder dialog only when isTransferTypeValid holds.
 */
class LocalNotifyView(
    fragment: com.lanrevex.copytrade.screens.payments.BasePaymentFragment,
    depositPaymentsAnswer: DepositPaymentsAnswer,
    var transferTypes: List<TransferTypesItem>,
    private var paymentProofExampleUrl: String?,
    private val isLocalWithCombined: Boolean = false
) : com.lanrevex.copytrade.screens.payments.deposit.banks.BaseDepositView(
    fragment,
    depositPaymentsAnswer
) {

    /**
     * Assigned in getRootView; reading it earlier throws UninitializedPropertyAccessException, so
     * every other member depends on getRootView having run.
     */
    internal lateinit var viewNotify: View

    /**
     * Keeps the constructor fragment in a field so that listeners and methods outside getRootView
     * can reach its dataManager, baseApi and views.
     */
    internal var fragment: com.lanrevex.copytrade.screens.payments.BasePaymentFragment = fragment

    /**
     * Holds the chosen payment date; it starts at the current moment, the date picker opens on it,
     * and onDateSetListener overwrites it.
     */
    private var c = Calendar.getInstance()

    // Payment systems whose sender details include an IFSC field
    private val isIfscVisible = depositPaymentsAnswer.code in arrayListOf("ind_g_lb", "ind", "ind_octa", "ind_frkh")
    /**
     * True when the payment settings list a field named "iban"; the bank sender view then shows
     * the IBAN input and hides the sender account input.
     */
    private val isSenderBankIbanVisible = depositPaymentsAnswer.settings?.fields?.any { it.name == "iban" } == true

    // Shows the picked date as dd/MM/yyyy and stores it in the request as yyyy-MM-dd
    private val onDateSetListener =
        DatePickerDialog.OnDateSetListener { _, year, month, day ->
            c.set(year, month, day)

            // Calendar months are zero-based, so a call with month 2 and day 5 displays 05/03 and
            // stores -03-05 in the request.
            val dateFormat = SimpleDateFormat("dd/MM/yyyy")
            val backendFormat = SimpleDateFormat("yyyy-MM-dd", Locale.UK)

            viewNotify.findViewById<TextInputEditText>(R.id.etPaymentDate)
                .setText(dateFormat.format(c.time))
            viewNotify.findViewById<TextInputLayout>(R.id.tlPaymentDate).error = ""
            // The value stored under "paymentDate" is always in the backend format, whatever the
            // default locale shows on screen.
            fragment.dataManager.depositRequest.put("paymentDate", backendFormat.format(c.time))
        }


    /**
     * Filled in asynchronously by checkIsPaymentProofRequired; it stays false until the server
     * answers and is set to false on error, then is handed to the reminder dialog.
     */
    private var isPaymentProofRequired = false
    /**
     * The first item click only sets this flag; only later clicks send
     * deposit_transfer_type_changed.
     */
    private var isSpinnerInitiated = false

    /**
     * Inflates the form and wires every listener. Saved request values must be restored after the
     * listeners exist, and the date listener needs viewNotify already set.
     */
    override fun getRootView(): View {
        viewNotify = View.inflate(context, R.layout.fragment_deposit_notify, null)

        AnalyticsUtils.trackCommonEvent(
            "af_content_view", HashMap(hashMapOf(
                "af_content_type" to "deposit",
                "af_content_id" to "deposit_notify_after_transfer_${bankSlug}"
            ))
        )

        // Asks early whether proof is required, so the answer is likely ready before Next is
        // tapped.
        checkIsPaymentProofRequired()

        val density = context!!.resources.displayMetrics.density

        // Clips the photo preview to an outline scaled by screen density.
        viewNotify.findViewById<ImageView>(R.id.ivPhotoPayment).run {
            outlineProvider = photoOutlineProvider(density)
            clipToOutline = true
        }

        // The amount field belongs to the fragment's view rather than viewNotify; each edit
        // refreshes the balance line below it.
        fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).onChange {_, s ->
            setUpUnderLineBalance(s)
        }
        // Sends the amount event only when focus leaves the field, so it fires once per edit
        // rather than once per keystroke.
        fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus)
                sendAmountChangedEvent("" + fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text)
        }

        viewNotify.findViewById<AutoCompleteTextView>(R.id.spTransferType).run {

            setAdapter(
                ArrayAdapter(
                    context,
                    R.layout.item_spinner,
                    transferTypes.map { it.label }
                )
            )

            // Stores the raw value, which may be null; the cast to MutableMap<String, Any?> lets a
            // null be put. The view is rebuilt only for a non-null id.
            setOnItemClickListener { _, _, position, _ ->
                val transferType = transferTypes[position]
                (fragment.dataManager.depositRequest as MutableMap<String, Any?>).put("transferType", transferType.value)

                transferType.value?.let { transferTypeId ->
                    adaptViewForTransferType(transferTypeId, bankCode)

                    if (isSpinnerInitiated)
                        AnalyticsUtils.trackCommonEvent(
                            "deposit_transfer_type_changed", HashMap(hashMapOf(
                                "transfer_type_id" to transferTypeId
                            ))
                        )
                    else isSpinnerInitiated = true
                }
            }
        }

        // The currency list comes from depositPaymentsAnswer.currencies, and both the list and its
        // entries are asserted non-null.
        fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency)
            .setAdapter(
                ArrayAdapter(fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency).context, R.layout.item_spinner, depositPaymentsAnswer.currencies!!.map { it!!.name })
            )
        // On a pick, the balance line is refreshed from the current amount text before the chosen
        // currency name goes into the request.
        fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency)
            .setOnItemClickListener { _, _, _, _ ->
                setUpUnderLineBalance("" + fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text)
                fragment.dataManager.depositRequest.put(
                    "currency",
                    fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()
                )
            }


        // The picker opens on the date already held in c, not on today's date.
        viewNotify.findViewById<TextInputEditText>(R.id.etPaymentDate).setOnClickListener {
            with(c) {
                DatePickerDialog(
                    context!!, R.style.greenDatePickerDialog, onDateSetListener,
                    get(Calendar.YEAR), get(Calendar.MONTH),
                    get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        }

        fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).setText("" + fragment.dataManager.depositRequest["amount"])
        // Restores the saved transfer type. setText with false shows the matching label without
        // filtering the dropdown, and adaptViewForTransferType then builds the matching sender
        // view.
        val transferType = "${fragment.dataManager.depositRequest["transferType"]}".toInt()
        for (item in transferTypes) {
            if (item.value != null && item.value == transferType)
                viewNotify.findViewById<AutoCompleteTextView>(R.id.spTransferType).setText(item.label, false)
        }
        adaptViewForTransferType(transferType, bankCode)

        // Calls the listener directly with c's date, so the field and "paymentDate" hold today's
        // date before the user picks one.
        onDateSetListener.onDateSet(null, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])

        viewNotify.findViewById<MaterialButton>(R.id.btPaymentProof).setOnClickListener {
            openPaymentProofSelector()
        }

        // Removing the photo hides the preview, shows the proof button again and sets file to
        // null, so Next goes back to the validate-and-remind path.
        viewNotify.findViewById<ImageButton>(R.id.btnDeletePhoto)
            .setOnClickListener {
                viewNotify.findViewById<FrameLayout>(R.id.flImage).visibility = View.GONE
                viewNotify.findViewById<ImageView>(R.id.ivPhotoPayment).setImageResource(0)
                viewNotify.findViewById<MaterialButton>(R.id.btPaymentProof).visibility = View.VISIBLE
                file = null
            }

        // The fragment calls this listener when a photo result arrives; it replaces any listener
        // set earlier on the fragment.
        fragment.listener = (object : com.lanrevex.copytrade.screens.payments.BasePaymentFragment.ListenerPhotoSelected {

            // A photo taken with the camera is read from pictureImagePath, otherwise the returned intent data is used
            override fun onSuccess(requestCode: Int, resultCode: Int, data: Intent?) {
                // If openPaymentProofSelector never set a path, the non-null assertion throws and
                // the result is dropped.
                val imgFile = try {
                    File(pictureImagePath!!)
                } catch (err: Exception) {
                    return
                }
                if (!imgFile.exists()) {
                    if (data != null) {
                        viewNotify.findViewById<MaterialButton>(R.id.btPaymentProof).visibility = View.GONE
                        viewNotify.findViewById<FrameLayout>(R.id.flImage).visibility = View.VISIBLE
                        viewNotify.findViewById<ProgressBar>(R.id.pbLoader).visibility = View.VISIBLE
                        // Both upload branches show the loader and run the upload helper on the IO
                        // dispatcher in GlobalScope, which ties the job to no lifecycle scope.
                        GlobalScope.launch(Dispatchers.IO, block = uploadPhotoData(data, this@LocalNotifyView))
                    }
                } else {
                    viewNotify.findViewById<MaterialButton>(R.id.btPaymentProof).visibility = View.GONE
                    viewNotify.findViewById<FrameLayout>(R.id.flImage).visibility = View.VISIBLE
                    viewNotify.findViewById<ProgressBar>(R.id.pbLoader).visibility = View.VISIBLE
                    GlobalScope.launch(Dispatchers.IO, block = uploadPhotoFile(imgFile, this@LocalNotifyView))
                }
            }

        })

        viewNotify.findViewById<MaterialButton>(R.id.btnNext)
            .setOnClickListener {

                fragment.dataManager.depositRequest.run {
                    // An empty amount becomes 0, otherwise the text is parsed as Int, so "250"
                    // becomes 250; useFixedRate mirrors the switch at the moment Next is tapped.
                    put("amount", if(fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text.isNullOrEmpty()) 0 else "${fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text}".toInt())
                    put("useFixedRate", fragment.requireView().findViewById<SwitchCompat>(R.id.swSwapFixRate).isChecked)
                }

                AnalyticsUtils.trackCommonEvent(
                    "af_content_view", HashMap(hashMapOf(
                        "af_content_type" to "deposit",
                        "af_content_id" to "make_deposit_btn_clicked",
                        "deposit_data" to fragment.dataManager.depositRequest
                    ))
                )

                // With no photo, the dialog is built first but shown only once the server accepts
                // the request in validateDeposit.
                if (file == null) {
                    val dialog = DepositPaymentProofReminderDialog.newInstance(
                        dialogCallback(this),
                        if (isTransferTypeValid()) paymentProofExampleUrl else null,
                        isPaymentProofRequired
                    )

                    // The button is disabled and the preloader shown while the request runs;
                    // doOnTerminate re-enables the button after either success or error, which
                    // blocks double submission.
                    fragment.baseApi.validateDeposit(fragment.dataManager.depositRequest, file)
                        .doOnSubscribe {
                            viewNotify.findViewById<MaterialButton>(R.id.btnNext).isEnabled = false
                            fragment.rootActivity.onVisiblePreloader(true)
                        }
                        .doOnTerminate {
                            viewNotify.findViewById<MaterialButton>(R.id.btnNext).isEnabled = true
                            fragment.rootActivity.onVisiblePreloader(false)
                        }
                        .subscribe({
                            // The dialog appears only after validation succeeds; any error goes to
                            // onError instead.
                            dialog.show(
                                fragment.requireFragmentManager(),
                                "DepositPaymentProofReminderDialog"
                            )
                        }, this::onError)

                } else {
                    // With a photo attached, validation and the reminder are skipped and the
                    // deposit is sent at once.
                    submitDepositForm()
                }
            }

        viewNotify.findViewById<LinearLayout>(R.id.containerDepositAmountNotify)
            .setOnClickListener {
                // Tapping the form background hides the soft keyboard.
                Utils.hideKeyBoard(fragment.rootActivity)
            }

        fragment.requireView().findViewById<TextView>(R.id.tvTitle1).setText(fragment.getString(R.string.Beneficiary_bank_details))

        return viewNotify
    }


    /**
     * Multipart photo of the payment proof, sent with both validateDeposit and doDeposit; null
     * means no proof is attached.
     */
    var file: MultipartBody.Part? = null
    /**
     * Path where the camera is told to write, set by each openPaymentProofSelector call and read
     * by the photo listener.
     */
    private var pictureImagePath: String? = null

    internal fun openPaymentProofSelector() {
        // The name has second resolution, so two selections within the same second share one path.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val imageFileName = "$timeStamp.jpg"

        pictureImagePath =
            "${App.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath}/$imageFileName"

        // takePhoto may return null, in which case nothing starts; otherwise the result comes back
        // through the fragment listener set in getRootView.
        fragment.rootActivity.takePhoto(
            AppConstant.REQUEST_CODE_PERMISSION_CAMERA_DEPOSIT,
            pictureImagePath
        )?.let {
            fragment.startActivityForResult(it, AppConstant.REQUEST_CODE_IMAGE_SELECTED)
        }
    }


    /**
     * Sends the request map and optional photo with the preloader shown; on success it logs a
     * proof upload when a file was sent, then calls onSuccess.
     */
    internal fun submitDepositForm() {
        fragment.baseApi
            .doDeposit(fragment.dataManager.depositRequest, file)
            .doOnSubscribe { fragment.rootActivity.onVisiblePreloader(true) }
            .doOnTerminate { fragment.rootActivity.onVisiblePreloader(false) }
            .subscribe({
                // The proof event is tracked only when a photo went with the request, tagged with
                // the beneficiaryBank value.
                if (file != null)
                    AnalyticsUtils.trackCommonEvent(
                        "payment_proof_uploaded", HashMap(hashMapOf(
                            "beneficiaryBank" to fragment.dataManager.depositRequest["beneficiaryBank"].toString()
                        ))
                    )

                onSuccess(it)
            }, this::onError)
    }

    /**
     * Reads transferType back from the request and matches it against two constants; the result
     * only decides whether the reminder dialog gets the example URL.
     */
    private fun isTransferTypeValid(): Boolean {
        val transferType = "${fragment.dataManager.depositRequest["transferType"]}".toInt()
        return transferType == TransferTypesItem.TRANSFER_TYPE_IMPS_NEFT_RTGS || transferType == TransferTypesItem.TRANSFER_TYPE_ONLINE
    }

    /**
     * Rebuilds the sender-details subview for the given transfer type and nulls the request keys
     * that the new layout does not fill, so stale values from the previous layout are not sent.
     */
    private fun adaptViewForTransferType(transferTypeId: Int, paysystemCode: String?) {

        val senderDetailsView: View

        // Transfer type 104 takes UPI sender details, the others take bank sender details
        if (transferTypeId == TransferTypesItem.TRANSFER_TYPE_UPI) {
            // The UPI path hides and clears the beneficiary bank field and nulls "bankAccount".
            viewNotify.findViewById<TextInputLayout>(R.id.tlBeneficiaryBank).visibility =
                View.GONE
            viewNotify.findViewById<TextInputEditText>(R.id.etBeneficiaryBank).setText(
                ""
            )
            (fragment.dataManager.depositRequest as MutableMap<String, Any?>).put("bankAccount", null)
            senderDetailsView =
                getSenderDetailsUpiView()
        } else {
            // The bank path refills the beneficiary bank from the request and nulls "upi".
            viewNotify.findViewById<TextInputLayout>(R.id.tlBeneficiaryBank).visibility =
                View.VISIBLE
            viewNotify.findViewById<TextInputEditText>(R.id.etBeneficiaryBank).setText(
                "" + fragment.dataManager.depositRequest["beneficiaryBank"]
            )
            (fragment.dataManager.depositRequest as MutableMap<String, Any?>).put("upi", null)
            senderDetailsView =
                getSenderDetailsBankView()

            // Fields tagged "onlyOnline" are shown for transfer types 105 and 1 only
            if (!(transferTypeId == TransferTypesItem.TRANSFER_TYPE_IMPS_NEFT_RTGS || transferTypeId == TransferTypesItem.TRANSFER_TYPE_ONLINE)) {
                // For non-online types, the tagged fields and the account field are hidden, and
                // the account text and "bankAccount" are cleared.
                senderDetailsView.findViewById<LinearLayout>(R.id.containerDepositNotifySenderDetailsBank)
                    .setVisibilityByTag("onlyOnline", View.GONE)
                senderDetailsView.findViewById<TextInputLayout>(R.id.tlSenderAccount).visibility =
                    View.GONE
                senderDetailsView.findViewById<TextInputEditText>(R.id.etSenderAccount).text?.clear()
                (fragment.dataManager.depositRequest as MutableMap<String, Any?>).put("bankAccount", null)
            }
            else {
                senderDetailsView.findViewById<LinearLayout>(R.id.containerDepositNotifySenderDetailsBank)
                    .setVisibilityByTag("onlyOnline", View.VISIBLE)
                // For online types, the account field shows unless the IBAN input replaces it.
                senderDetailsView.findViewById<TextInputLayout>(R.id.tlSenderAccount).visibility =
                    if (isSenderBankIbanVisible) View.GONE else View.VISIBLE
            }

            // "bankIfsc" is reset because the newly inflated view starts with an empty IFSC field.
            if (isIfscVisible) {
                (fragment.dataManager.depositRequest as MutableMap<String, Any?>).put("bankIfsc", null)

                senderDetailsView.findViewById<TextInputLayout>(R.id.tlIfsc).visibility =
                    View.VISIBLE
            } else {
                senderDetailsView.findViewById<TextInputLayout>(R.id.tlIfsc).visibility =
                    View.GONE
            }
        }

        // The container is emptied before the new view is added, so it only ever holds one sender
        // view; typed text in the old view is lost.
        viewNotify.findViewById<FrameLayout>(R.id.flSenderDetailsContainer).removeAllViews()
        if (senderDetailsView is ViewGroup) {
            fixMEIZUText(senderDetailsView)
        }
        viewNotify.findViewById<FrameLayout>(R.id.flSenderDetailsContainer)
            .addView(senderDetailsView)
    }

    /**
     * Inflates a new bank sender view on each call, wiring the bank dropdown, the name, account,
     * IBAN and IFSC inputs to the request map.
     */
    private fun getSenderDetailsBankView(): View {
        val view = View.inflate(
            context,
            R.layout.layout_deposit_notify_sender_details_bank,
            null
        )

        val bankListAdapter =
            ArrayAdapter(
                view.findViewById<AutoCompleteTextView>(R.id.spSenderBank).context,
                R.layout.item_spinner,
                banks!!
            )
        view.findViewById<AutoCompleteTextView>(R.id.spSenderBank).setAdapter(bankListAdapter)

        // updateBank takes a list position and is reused both for user picks and for the initial
        // selection below.
        val updateBank = bankSelectionAction(
            view.findViewById<AutoCompleteTextView>(R.id.spSenderBank),
            this,
            view
        )
        view.findViewById<AutoCompleteTextView>(R.id.spSenderBank).setOnItemClickListener { _, _, position, _ ->
            updateBank.invoke(position)
        }

        // A saved "clientBank" is shown and selected by its position in banks; otherwise the first
        // bank is preselected, which needs a non-empty list.
        if (fragment.dataManager.depositRequest["clientBank"] != null) {
            val bank = "${fragment.dataManager.depositRequest["clientBank"]}"
            view.findViewById<AutoCompleteTextView>(R.id.spSenderBank).setText(bank, false)
            updateBank.invoke(banks!!.indexOf(bank))
        }
        else {
            view.findViewById<AutoCompleteTextView>(R.id.spSenderBank).setText(banks!![0], false)
            updateBank.invoke(0)
        }

        // The sender name is prefilled from the profile's first and last name.
        view.findViewById<TextInputEditText>(R.id.etSenderName)
            .setText("${fragment.dataManager.userProfile?.firstName} ${fragment.dataManager.userProfile?.lastName}")

        // Each account edit stores the text as "bankAccount" and clears the field's error.
        view.findViewById<TextInputEditText>(R.id.etSenderAccount).onChange {_, s ->
            fragment.dataManager.depositRequest.put("bankAccount", s)
            view.findViewById<TextInputLayout>(R.id.tlSenderAccount).error = null
        }

        if (isSenderBankIbanVisible) {
            view.findViewById<TextInputLayout>(R.id.tlSenderBankIban).visibility = View.VISIBLE
            // Tags the IBAN layout "iban", the same name as the settings field that turns it on.
            view.findViewById<TextInputLayout>(R.id.tlSenderBankIban).tag = "iban"

            view.findViewById<TextInputLayout>(R.id.tlSenderAccount).visibility = View.GONE

            view.findViewById<TextInputEditText>(R.id.etSenderBankIban).onChange {_, s ->
                fragment.dataManager.depositRequest.put("iban", s)
                view.findViewById<TextInputEditText>(R.id.etSenderBankIban).error = null
            }
        } else {
            view.findViewById<TextInputLayout>(R.id.tlSenderBankIban).visibility = View.GONE
        }

        // The IFSC watcher is attached only when IFSC is shown, so "bankIfsc" otherwise stays as
        // adaptViewForTransferType left it.
        if (isIfscVisible) {
            view.findViewById<TextInputEditText>(R.id.etIfsc).onChange {_, s ->
                fragment.dataManager.depositRequest.put("bankIfsc", s)
                view.findViewById<TextInputLayout>(R.id.tlIfsc).error = null
            }
        }

        return view
    }

    /**
     * Inflates the UPI sender view, prefills the name and writes the account text to "upi".
     */
    private fun getSenderDetailsUpiView(): View {
        val view = View.inflate(
            context,
            R.layout.layout_deposit_notify_sender_details_upi,
            null
        )

        view.findViewById<TextInputEditText>(R.id.etSenderName)
            .setText("${fragment.dataManager.userProfile?.firstName} ${fragment.dataManager.userProfile?.lastName}")

        view.findViewById<TextInputEditText>(R.id.etSenderAccount).onChange {_, s ->
            fragment.dataManager.depositRequest.put("upi", s)
        }

        // A second listener is added from upiAccountWatcher; it runs alongside the one that stores
        // "upi".
        view.findViewById<TextInputEditText>(R.id.etSenderAccount)
            .onChange(upiAccountWatcher(view))

        return view
    }

    /**
     * A null answer is ignored. Otherwise it tracks checkout with the amount parsed as Float, sets
     * the shared payment_success flag, navigates to the wallet and shows the success dialog.
     */
    private fun onSuccess(it: DoDepositAnswer?) {
        it?.let {

            AnalyticsUtils.trackCommonEvent(
                "af_initiated_checkout", hashMapOf(
                    "af_receipt_id" to "${it.depositRequestId}",
                    "af_revenue" to "${fragment.dataManager.depositRequest["amount"]}".toFloat(),
                    "af_currency" to "${fragment.dataManager.depositRequest["currency"]}",
                    "af_purchase_currency" to "${fragment.dataManager.depositRequest["currency"]}"
                ), "ecommerce_purchase_request"
            )

            Log.d("Success, requestID = ", "${it.depositRequestId}")
            AppConstant.payment_success = true
            fragment.onNavigateAction(R.id.menu_wallet)
            fragment.localBankSuccessDialog(
                amount = "${fragment.dataManager.depositRequest["amount"]}".toDouble(),
                currency = "${fragment.dataManager.depositRequest["currency"]}"
            )
        }
    }

    /**
     * Always tracks a local deposit error; a "noInternet" message shows a snack message, and any
     * other error goes to field-level display on the amount container.
     */
    fun onError(throwable: Throwable) {
        AnalyticsUtils.trackCommonEvent(
            "deposit_request_error", hashMapOf(
                "type" to "local"
            )
        )
        if ("noInternet" == throwable.message) {
            fragment.view?.showSnapMessage(resources.getString(R.string.internet_connection_problem))
        } else {
            fragment.showErrorDepFields(
                throwable,
                viewNotify.findViewById(R.id.containerDepositAmountNotify),
                "${fragment.dataManager.depositRequest["amount"]}".toDouble(),
                "${fragment.dataManager.depositRequest["currency"]}"
            )
        }
    }

    /**
     * In combined mode the local bank code is asserted non-null, so a missing localBankPayment
     * throws.
     */
    private val bankCode: String
        get() {
            return if (isLocalWithCombined)
                depositPaymentsAnswer.comboBankOptions?.localBankPayment?.code!!
            else
                depositPaymentsAnswer.code
        }

    /**
     * Same source choice as bankCode; the slug feeds analytics ids and the proof-required request.
     */
    private val bankSlug: String
        get() {
            return if (isLocalWithCombined)
                depositPaymentsAnswer.comboBankOptions?.localBankPayment?.slug!!
            else
                depositPaymentsAnswer.slug
        }

    /**
     * May be null; getSenderDetailsBankView asserts it non-null.
     */
    private val banks: ArrayList<String>?
        get() {
            return if (isLocalWithCombined)
                depositPaymentsAnswer.comboBankOptions?.localBankPayment?.banks
            else
                depositPaymentsAnswer.banks
        }

    /**
     * The request is not awaited; on error it falls back to not requiring proof.
     */
    private fun checkIsPaymentProofRequired() {
        fragment.baseApi.isPaymentProofRequired(hashMapOf("slug" to bankSlug))
            .subscribe({
                isPaymentProofRequired = it.required
            }, {
                isPaymentProofRequired = false
            })
    }
}
