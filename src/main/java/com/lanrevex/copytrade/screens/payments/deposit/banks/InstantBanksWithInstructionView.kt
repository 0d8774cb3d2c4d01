/*
 * Builds the deposit form for instant bank methods: one input per configured field, either free
 * text or a dropdown whose options depend on the currency shown in the host fragment, plus a send
 * button. Dropdown state lives in four maps keyed by field name: per-currency option tables,
 * option keys in display order, the dropdown widgets and the chosen index. Choosing an option
 * reveals matching bank instructions and a screenshot. Sending copies the amount and every field
 * into the shared deposit request, calls the checkout API and opens the checkout screen on
 * success, while the callback given to setUpView rebuilds every dropdown and clears its choice.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.content.res.Resources
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.CheckoutAnswer
import com.lanrevex.copytrade.model.DepositPaymentsAnswer
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.payments.BasePaymentFragment
import com.lanrevex.copytrade.screens.payments.deposit.DepositCheckoutFragment
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.setTextInputStyles
import com.squareup.picasso.Picasso

class InstantBanksWithInstructionView(private val fragment: BasePaymentFragment,
                                      depositPaymentsAnswer: DepositPaymentsAnswer
) : BaseDepositWithInstructionView(fragment, depositPaymentsAnswer) {

    /**
     * Assigned in getRootView; every click listener below reads it, so they only work after
     * getRootView has run.
     */
    lateinit var viewInstant : View
    /**
     * Field name to currency to (option key to display label); only dropdown fields get an entry.
     */
    private val commonValues = mutableMapOf<String, Map<String, Map<String, String>?>>()
    /**
     * Option keys in the same order as the labels in the matching adapter, so an adapter position
     * maps straight to the key that is sent.
     */
    private val commonTags = mutableMapOf<String, Array<String>?>()
    private val commonSpinners = mutableMapOf<String, AutoCompleteTextView>()
    /**
     * A missing entry means no option was picked since the field was built or last reloaded, and
     * then no key is written for that field.
     */
    private val commonSelectedPositions = mutableMapOf<String, Int>()

    override fun getRootView(): View {
        viewInstant = inflate(context, R.layout.view_banks_instant_v2, null)
        viewInstant.findViewById<MaterialButton>(R.id.btnSendInstant).setOnClickListener {
            // The button stays unclickable until the request terminates, which re-enables it.
            it.isClickable = false
            val request = fragment.dataManager.depositRequest
            // Empty text gives 0, otherwise the text is parsed as an Int, e.g. "150" becomes 150.
            request["amount"] = fragment.view!!.findViewById<TextInputEditText>(R.id.etAmount).text?.let {
                if(it.isNotEmpty()) it.toString().toInt() else 0
            } ?: 0
            // Looked up through the fragment's view, so the fields are found only once this view
            // sits under it.
            fragment.view!!.findViewById<LinearLayout>(R.id.llFields).run {
                for (i in 0 until childCount) {
                    val ch = getChildAt(i)
                    // The layout's tag is the field name set when the field was built, and it is
                    // the request key.
                    if (ch is TextInputLayout) {
                        (ch.editText as? TextInputEditText)?.run {
                            request[ch.tag.toString()] = text.toString()
                        }
                        // Dropdowns send the option key, not the label: with keys ["b1","b2"] and
                        // labels ["Bank One","Bank Two"], picking position 1 writes "b2".
                        if(ch.editText is AutoCompleteTextView) {
                            commonSelectedPositions[ch.tag as String]?.run {
                                (request as MutableMap<String, Any?>)[ch.tag.toString()] = commonTags[ch.tag as String]?.get(this)
                            }
                        }
                    }
                }
            }


            // On error the fragment shows field errors using the amount and currency already
            // stored in the request.
            fragment.baseApi.depositCheckout(request)
                .doOnTerminate {
                    // Here it is the clicked button, because this lambda takes no parameter; it
                    // runs after success or error alike.
                    it.isClickable = true
                    fragment.onVisiblePreloader(false)
                }
                .doOnSubscribe {
                    // Runs before the request starts, so the keyboard closes and the preloader
                    // appears first.
                    Utils.hideKeyBoard(fragment.rootActivity)
                    (fragment.activity as? StartActivity)?.onVisiblePreloader(true)
                }
                .subscribe(
                {
                    // The result is cast to CheckoutAnswer and passed on to open the checkout
                    // screen.
                    initCheckoutScreen(it as CheckoutAnswer)
                }, { e ->
                    fragment.view?.let { view ->
                        fragment.showErrorDepFields(e, view, fragment.dataManager.depositRequest["amount"].toString().toDouble(), fragment.dataManager.depositRequest["currency"].toString())
                    }
                })

        }
        fragment.view!!.findViewById<ConstraintLayout>(R.id.containerDepositAmount).apply {
            // Adds 24dp of bottom padding to the host fragment's amount container.
            setPadding(0, 0, 0, this@InstantBanksWithInstructionView.resources.getDimension(R.dimen.dp24).toInt())
        }
        viewInstant.findViewById<LinearLayout>(R.id.rootBankInstant).setOnClickListener {
            Utils.hideKeyBoard(fragment.activity)
        }
        // A field with null values becomes a text input; any other becomes a dropdown.
        depositPaymentsAnswer.settings?.fields?.forEach { field ->

            if(field.values == null) {
                 // Fixed 56dp height converted to pixels with the system density, e.g. density 2.0
                 // gives 112 px.
                 val etParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (56 * Resources.getSystem().displayMetrics.density).toInt())

                val textFiledWidget = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT)

                val layout = TextInputLayout(
                    ContextThemeWrapper(context, R.style.EditTextInputThemeOutlineDense),
                    null,
                    R.attr.outlineEditTextStyle
                ).also {
                    it.layoutParams = textFiledWidget
                    it.setPadding(0, 0, 0, 15)
                    it.id = View.generateViewId()
                    // The tag carries the field name that the send handler uses as the request
                    // key.
                    it.tag = field.name
                    it.isErrorEnabled = true
                    it.setTextInputStyles()
                }


                TextInputEditText(ContextThemeWrapper(layout.context, R.style.textRegular14Black)).apply {
                    layoutParams = etParams
                    id = View.generateViewId()
                    hint = field.label
                    isSingleLine = true
                    maxLines = 1
                    // Any edit clears the error shown on this field.
                    onChange { _, _ ->
                        layout.error = ""
                    }
                }.also { etData ->
                    layout.addView(etData)
                }

                viewInstant.findViewById<LinearLayout>(R.id.llFields).addView(layout)
            } else {
                val name = field.name
                // Options are picked by the text currently shown in the currency dropdown, used as
                // the key into the per-currency table.
                val arrayName = field.values?.get(fragment.view!!.findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()) as HashMap<String, String>?
                val spinnerValues = arrayName?.values?.toTypedArray()
                val spinnerTags = (field.values?.get(fragment.view!!.findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()) as HashMap<String, String>?)?.keys?.toTypedArray()
                // The whole table is kept so a reload can pick the options of another currency.
                commonValues[name] = field.values!!
                commonTags[name] = spinnerTags
                Log.d("spinnerValues", spinnerValues.toString())

                val etParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT)

                val textFiledWidget = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT)

                val dropDownLayout = TextInputLayout(
                    ContextThemeWrapper(context, R.style.MaterialDropDown),
                    null,
                    R.attr.DropDownStyle
                ).also {
                    it.layoutParams = textFiledWidget
                    it.setPadding(0, 0, 0, 16)
                    it.id = View.generateViewId()
                    it.tag = name
                    it.isErrorEnabled = true
                    it.setTextInputStyles()
                    it.hint = field.label
                }

                AutoCompleteTextView(context, null, R.attr.SpinnerStyle).apply {
                    layoutParams = etParams
                    id = View.generateViewId()
                    // TYPE_NULL blocks typing, so the field works only as a picker.
                    inputType = InputType.TYPE_NULL
                    isSingleLine = false
                    setAdapter(
                        ArrayAdapter(
                            context,
                            R.layout.item_spinner,
                            spinnerValues ?: arrayOf()
                        )
                    )
                    isClickable = true
                    isEnabled = true
                    setOnItemClickListener { _, _, position, _ ->
                        dropDownLayout.error = ""
                        // Stored so the send handler can map this position to its key.
                        commonSelectedPositions[name] = position
                        val tag = commonTags[name]?.get(position)
                        // Instructions are looked up by the option key; with no match the panel
                        // keeps its previous state.
                        depositPaymentsAnswer.comboBankInstructions?.run {
                            this[tag]?.let {
                                viewInstant.findViewById<LinearLayout>(R.id.instantInstructionInfo).apply {
                                    visibility = View.VISIBLE
                                }
                                val builder = ComboBankInstructionsBuilder(this@InstantBanksWithInstructionView.context)
                                builder.build(viewInstant.findViewById(R.id.instantInstructions), it)
                                // The screenshot view is shown and loaded through Picasso when a
                                // URL exists, and hidden otherwise.
                                if (it.mobileScreenshot != null) {
                                    viewInstant.findViewById<ImageView>(R.id.instantInstructionImg).apply {
                                        visibility = View.VISIBLE
                                    }
                                    Picasso.get().load(it.mobileScreenshot).into(viewInstant.findViewById<ImageView>(R.id.instantInstructionImg))
                                } else {
                                    viewInstant.findViewById<ImageView>(R.id.instantInstructionImg).apply {
                                        visibility = View.GONE
                                    }
                                }

                            }
                        }
                    }
                }.also {
                    // Registered by field name so the reload callback can replace its adapter.
                    commonSpinners[name] = it
                    dropDownLayout.addView(it)
                }
                viewInstant.findViewById<LinearLayout>(R.id.llFields).addView(dropDownLayout)
            }
        }
        // The fields container is made visible only when at least one field was added.
        if( viewInstant.findViewById<LinearLayout>(R.id.llFields).childCount > 0) {
            viewInstant.findViewById<LinearLayout>(R.id.llFields).apply {
                visibility = LinearLayout.VISIBLE
            }
        }

        setUpView(viewInstant) {
            // Reload every dropdown with the options of the currently selected currency
            commonValues.forEach { (k, _) ->
                val arr = commonValues[k]?.get(fragment.view!!.findViewById<AutoCompleteTextView>(R.id.spCurrency).text.toString()) as? Map<String, String>
                // A fresh adapter replaces the old options; labels and keys are read from the same
                // map, so positions keep matching keys.
                commonSpinners[k]?.setAdapter(
                    ArrayAdapter(
                        context,
                        R.layout.item_spinner,
                        arr?.values?.toTypedArray() ?: arrayOf()
                    )
                )
                commonTags[k] = arr?.keys?.toTypedArray()
                // Clearing the text and the stored position stops an option from the previous
                // currency from being sent.
                commonSpinners[k]?.setText("")
                commonSelectedPositions.remove(k)
            }
        }
        return viewInstant
    }

    private fun initCheckoutScreen(checkoutAnswer: CheckoutAnswer) {
        // Opens the checkout screen as an inner fragment of the host, with the host passed along.
        fragment.onAttachInnerFragment(DepositCheckoutFragment(checkoutAnswer, fragment), "DepositCheckoutFragment")
    }

}
