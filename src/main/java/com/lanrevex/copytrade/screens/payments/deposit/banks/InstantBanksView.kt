/*
 * Builds the deposit form for instant bank payment systems. It inflates a layout and adds one text
 * field or dropdown for each configured field. When the send button is pressed, it copies their
 * values into the fragment's shared deposit request and calls the deposit API. Dropdowns share
 * four maps keyed by field name: their full per-currency options, the option keys behind the shown
 * labels, the spinner widgets, and the user's picks. A callback given to setUpView refills every
 * dropdown for the currency now shown and drops old picks. A successful deposit opens a web view
 * fragment, and a failed one shows field errors on the fragment.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.content.res.Resources
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.model.DoDepositAnswer
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.dialogs.DepositNotificationDialog
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.DecimalDigitsInputFilter
import com.lanrevex.copytrade.utils.LocalizationUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.setTextInputStyles
import com.lanrevex.copytrade.utils.showSnapMessage
import com.squareup.picasso.Picasso

class InstantBanksView(private val fragment: BasePaymentFragment, depositPaymentsAnswer: DepositPaymentsAnswer) : BaseDepositView(fragment, depositPaymentsAnswer) {

    lateinit var viewInstant: View
    /**
     * For each dropdown field name, holds the whole values map from settings: currency text, then
     * option key, then option label.
     */
    private val commonValues = mutableMapOf<String, Map<String, Map<String, String>?>?>()
    /**
     * Holds the option keys for the current currency, in the same order as the adapter's labels,
     * so a picked position maps back to its key.
     */
    private val commonTags = mutableMapOf<String, Array<String>?>()
    /**
     * Holds each dropdown by field name, so the refresh callback can swap in a new adapter.
     */
    private val commonSpinners = mutableMapOf<String, AutoCompleteTextView>()
    /**
     * Holds the last picked position for each dropdown; there is no entry when nothing has been
     * picked since the last refresh.
     */
    private val commonSelectedPositions = mutableMapOf<String, Int>()

    /**
     * Assigns viewInstant first, so this must run before showDepositNotification or any listener
     * below that reads it.
     */
    override fun getRootView(): View {
        viewInstant = inflate(context, R.layout.view_banks_instant, null)

        // Binpay amounts may be fractional, so the amount field gets a decimal input type and its
        // filters are replaced by one DecimalDigitsInputFilter.
        if (depositPaymentsAnswer.isBinpay) {
            with(fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount)) {
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(9, 8, 20))
            }
        }
        viewInstant.findViewById<MaterialButton>(R.id.btnSendInstant).setOnClickListener {
            // Reads the amount at click time through the amount getter, so an empty or unparsable
            // field is sent as 0.
            fragment.dataManager.depositRequest["amount"] = amount
            // Walks the children of llFields found from the fragment's root view. Only
            // TextInputLayout children are stored, each under its tag, which is the field name set
            // when the field was built.
            for (i in 0 until fragment.requireView().findViewById<LinearLayout>(R.id.llFields).childCount) {
                val tv = fragment.requireView().findViewById<LinearLayout>(R.id.llFields).getChildAt(i)
                if (tv is TextInputLayout) {
                    // Stores the visible text first; for a dropdown this is the shown label, which
                    // is replaced below when a pick was recorded.
                    tv.editText?.let { field ->
                        fragment.dataManager.depositRequest[tv.tag.toString()] =
                                field.text.toString()
                    }
                    if (tv.editText is AutoCompleteTextView) {
                        // Sends the option key instead of the label. For example, labels ["Bank
                        // A", "Bank B"] with keys ["a", "b"] and position 1 store "b". With no
                        // recorded pick, the label text stays in the request.
                        commonSelectedPositions[tv.tag]?.let {
                            val spTag = commonTags[tv.tag.toString()]?.get(it)
                            Log.d("IB deposit","spTag=$spTag")
                            (fragment.dataManager.depositRequest as MutableMap<String, Any?>)[tv.tag.toString()] = spTag
                        }
                    }
                }

            }
            // Sends the whole request map to analytics before the API call.
            AnalyticsUtils.trackCommonEvent(
                AFInAppEventType.CONTENT_VIEW,
                HashMap(hashMapOf(
                    AFInAppEventParameterName.CONTENT_TYPE to "deposit",
                    AFInAppEventParameterName.CONTENT_ID to "make_deposit_btn_clicked",
                    "deposit_data" to fragment.dataManager.depositRequest
                ))
            )
            // Shows the activity preloader and hides the keyboard on subscribe, and hides the
            // preloader when the call ends either way.
            fragment.baseApi.doDeposit(fragment.dataManager.depositRequest)
                .doOnSubscribe {
                    Utils.hideKeyBoard(fragment.rootActivity)
                    (fragment.activity as? StartActivity)?.onVisiblePreloader(true)
                }
                .doOnTerminate { fragment.onVisiblePreloader(false) }
                .subscribe({ initWebView(it) },
                    {
                        if (fragment.view != null) {
                            fragment.showErrorDepFields(it, fragment.requireView(),
                                fragment.dataManager.depositRequest["amount"].toString().toDouble(),
                                fragment.dataManager.depositRequest["currency"].toString()
                            )
                        } else fragment.view?.let { view ->
                            it.message.let {str ->  view.showSnapMessage(str ?: fragment.getString(R.string.error_server)) }
                        }
                    })
        }
        (fragment.requireView().findViewById<ConstraintLayout>(R.id.containerDepositAmount).setPadding(0,0,0, resources.getDimension(R.dimen.dp24).toInt()))
        // Tapping empty space in the form hides the keyboard.
        viewInstant.findViewById<LinearLayout>(R.id.rootBankInstant).setOnClickListener { _ -> Utils.hideKeyBoard(fragment.requireActivity()) }
        viewInstant.findViewById<TextView>(R.id.tvTitleDetails).text = App.context.getString(R.string.deposit_confirmation)

        // Only these three codes get a notification. It goes through a dialog first when the user
        // data asks for it, and is otherwise shown inline at once.
        if (depositPaymentsAnswer.code == "cpay" ||
            depositPaymentsAnswer.code == "acnt" ||
            depositPaymentsAnswer.code == "exactly" ) {
            if (depositPaymentsAnswer.userData.needShowNotification) {
                showDialog()
            } else showDepositNotification()
        }

        // A field with no values map becomes a free text input; a field with a values map becomes
        // a dropdown.
        depositPaymentsAnswer.settings?.fields?.forEach { instantField ->
                if (instantField.values == null) {
                    val et = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                    // Passed to setPadding, which takes raw pixels, so this is 16 px and not 16
                    // dp.
                    val dimensionPadding = 16

                    TextInputLayout(
                        ContextThemeWrapper(context, R.style.EditTextInputThemeOutlineDense),
                        null ,R.attr.outlineEditTextStyle
                    ).apply textInputLayout@{
                        layoutParams = et
                        setPadding(0, 0, 0, dimensionPadding)
                        id = View.generateViewId()
                        isErrorEnabled = true
                        setTextInputStyles(this)
                        // The tag becomes the key under which the send button stores this field's
                        // text.
                        tag = instantField.name

                        TextInputEditText(
                            ContextThemeWrapper(context, R.style.textRegular14Black))
                            .apply {
                                // Converts 56 dp to pixels with the system density; at density 2.0
                                // this gives 112 px.
                                val dimensionEdit = (56 * Resources.getSystem().displayMetrics.density).toInt()
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    dimensionEdit)
                                id = View.generateViewId()
                                hint = instantField.label
                                isSingleLine = true
                                maxLines = 1
                                // Clears the field's error as soon as the user edits it.
                                onChange { _, _ ->
                                    this@textInputLayout.error = ""
                                }
                                // TextInputEditText is not a ViewGroup, so this addView resolves
                                // to the enclosing TextInputLayout and puts the edit text inside
                                // it.
                                addView(this)
                            }
                        viewInstant.findViewById<LinearLayout>(R.id.llFields).addView(this)
                    }

                } else {
                    val spinnerTag = instantField.name
                    // Takes the currency as the text in spCurrency at build time, because the
                    // values map is keyed by that text.
                    val selectedCurrency = fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()
                    // Labels and keys both come from the same inner map, so label i lines up with
                    // key i. If the currency has no entry, both are null and the adapter is empty.
                    val spinnerValues = instantField.values?.get(selectedCurrency)?.values?.toTypedArray()
                    val spTags = instantField.values?.get(selectedCurrency)?.keys?.toTypedArray()

                    commonValues[spinnerTag] = instantField.values
                    commonTags[spinnerTag] = spTags

                    Log.d("spinnerValues", spinnerValues.toString())
                    TextInputLayout(
                        ContextThemeWrapper(context, R.style.MaterialDropDown), null, R.attr.DropDownStyle).apply dropDownLayout@{
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT)
                            id = View.generateViewId()
                            hint = instantField.label
                            tag = spinnerTag
                            isErrorEnabled = true
                            isHintEnabled = true
                            isHelperTextEnabled = false

                            AutoCompleteTextView(this.context, null,R.attr.SpinnerStyle)
                                .apply {
                                    layoutParams = LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT)
                                    // An input type of 0 blocks typing, so the field acts only as
                                    // a picker.
                                    inputType = 0
                                    isSingleLine = false
                                    val adapter: ArrayAdapter<String> =  ArrayAdapter(context, R.layout.item_spinner, spinnerValues ?: arrayOf())
                                    setAdapter(adapter)
                                    // On a pick, clears the error and records the position. It
                                    // then looks up the option key and, if comboBankInstructions
                                    // has an entry for it, builds and shows that instruction
                                    // block.
                                    setOnItemClickListener { _, _, position, _ ->
                                        this@dropDownLayout.error = ""
                                        commonSelectedPositions[spinnerTag] = position
                                        val selectedTag = commonTags[spinnerTag]?.get(position)
                                        depositPaymentsAnswer.comboBankInstructions?.get(selectedTag)?.let {answer ->
                                            viewInstant.findViewById<LinearLayout>(R.id.instantInstructionInfo).visibility = View.VISIBLE
                                            ComboBankInstructionsBuilder(context).build(
                                                viewInstant.findViewById<LinearLayout>(R.id.instantInstructions),
                                                answer
                                            )
                                            // Loads the screenshot with Picasso when one is given
                                            // and hides the image otherwise.
                                            if (answer.mobileScreenshot != null) {
                                                viewInstant.findViewById<ImageView>(R.id.instantInstructionImg).visibility = View.VISIBLE
                                                Picasso.get().load(answer.mobileScreenshot).into(viewInstant.findViewById<ImageView>(R.id.instantInstructionImg))
                                            } else viewInstant.findViewById<ImageView>(R.id.instantInstructionImg).visibility = View.GONE
                                        }
                                    }
                                }.also {
                                    // Registers the dropdown before attaching it, so the refresh
                                    // callback can reach it by field name.
                                    commonSpinners[spinnerTag] = it
                                    addView(it)
                                }
                            viewInstant.findViewById<LinearLayout>(R.id.llFields).addView(this)
                        }
                }

        }

        // llFields is shown only when at least one field was added.
        if (viewInstant.findViewById<LinearLayout>(R.id.llFields).childCount > 0) {
            viewInstant.findViewById<LinearLayout>(R.id.llFields).visibility = View.VISIBLE
        }

        // For every dropdown, rebuilds labels and keys for the currency now shown and installs a
        // fresh adapter. It clears all picks because old positions would index into the new keys.
        setUpView(viewInstant) {
            for ((key, value)  in commonValues ) {
                // Values are keyed by the currency text currently shown in spCurrency.
                val spinnerValues = (value?.get(fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()) as? Map<String, String>)?.values?.toTypedArray()
                commonTags[key] = value?.get(fragment.requireView().findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString())?.keys?.toTypedArray()
                val spinner = commonSpinners[key]
                spinner?.apply {
                    val adapter: ArrayAdapter<String> =  ArrayAdapter(this@InstantBanksView.context, R.layout.item_spinner, spinnerValues?: arrayOf())
                    setAdapter(adapter)
                }
                // Clears the shown label so no option from the old currency stays visible.
                spinner?.setText("")
            }
            commonSelectedPositions.clear()
        }

        return viewInstant
    }

    /**
     * Binpay amounts parse as Double and all others as Int; empty or unparsable text gives 0. For
     * example, "12.5" gives 12.5 for Binpay but 0 otherwise, since toIntOrNull fails.
     */
    private val amount: Number
        get() = (if (depositPaymentsAnswer.isBinpay) {
            fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text.toString().toDoubleOrNull()
        } else {
            fragment.requireView().findViewById<TextInputEditText>(R.id.etAmount).text?.let {
                if (it.isNotEmpty()) it.toString().toIntOrNull() else null
            }
        }) ?: 0

    /**
     * Opens the web view only while the fragment is still added, passing the deposit answer in and
     * attaching it under the name "webView".
     */
    private fun initWebView(doDepositAnswer: DoDepositAnswer) {
        if (fragment.isAdded) {
            fragment.onAttachInnerFragment(DepositWebViewFragment().apply { addArguments(doDepositAnswer) }, "webView")
        }
    }

    /**
     * Confirming the dialog goes on to show the inline notification block.
     */
    private fun showDialog() {
        val dialog = DepositNotificationDialog.newInstance(depositPaymentsAnswer.paysystemNotifications, context.getString(R.string.important))
        dialog.setClickListener { showDepositNotification() }
        dialog.show(fragment.requireFragmentManager(), "")
    }


    /**
     * Fills the notification view and sets the same "important" title on both the collapsed button
     * and the expanded view.
     */
    private fun showDepositNotification() {
        viewInstant.findViewById<DepositNotificationView>(R.id.depositNotificationsView)?.setDepositNotifications(depositPaymentsAnswer.paysystemNotifications)

        val title = context.getString(R.string.important)

        viewInstant.findViewById<View>(R.id.depositNotificationButton).findViewById<TextView>(R.id.depositNotificationHeaderText).text = title
        viewInstant.findViewById<DepositNotificationView>(R.id.depositNotificationsView).findViewById<TextView>(R.id.depositNotificationHeaderText).text = title
        // Turns the header arrow 180 degrees in right-to-left layouts.
        viewInstant.findViewById<View>(R.id.depositNotificationButton).findViewById<ImageView>(R.id.depositNotificationHeaderArrow).rotation = if (LocalizationUtils.isRTL()) 180f else 0f
        viewInstant.findViewById<View>(R.id.depositNotificationButton)?.visibility = View.VISIBLE
        viewInstant.findViewById<LinearLayout>(R.id.laDepositNotification)?.visibility = View.VISIBLE
        // Tapping the collapsed button hides it and shows the full notifications; confirming there
        // reverses this.
        viewInstant.findViewById<View>(R.id.depositNotificationButton)?.setOnClickListener {
            viewInstant.findViewById<View>(R.id.depositNotificationButton)?.visibility = View.GONE
            viewInstant.findViewById<DepositNotificationView>(R.id.depositNotificationsView)?.visibility = View.VISIBLE
        }
        viewInstant.findViewById<DepositNotificationView>(R.id.depositNotificationsView)?.setOnConfirmClickListener {
            viewInstant.findViewById<View>(R.id.depositNotificationButton)?.visibility = View.VISIBLE
            viewInstant.findViewById<DepositNotificationView>(R.id.depositNotificationsView)?.visibility = View.GONE
        }
    }

}
