/*
 * Turns server field descriptions into views for the withdrawal form, with one create method per
 * field kind. Each view gets full width and an 8 dp top margin. Values are read from the field's
 * options map by FieldOption keys, and every user change is handed to the caller's onValueChange
 * as the shown text.
 */
package com.lanrevex.copytrade.screens.payments.withdrawal

import android.content.Context
import android.content.res.Resources
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.FieldOption
import com.lanrevex.copytrade.model.WithdrawSettingsField
import com.lanrevex.copytrade.screens.base.BasePresenter
import com.lanrevex.copytrade.screens.base.BaseView
import com.lanrevex.copytrade.utils.onChange

/**
 * Builds the server-described withdrawal form fields. A select keeps the field name as the tag of
 * its dropdown and lists the labels of options["values"]; an input keeps "te" + name as the tag of
 * its edit text and the name as the tag of its layout, where field errors are shown.
 */
class WithdrawalDetailsPresenter : BasePresenter<WithdrawalDetailsPresenter.WithdrawalDetailsListener>() {

    override fun init() {
    }

    fun createSelectField(field: WithdrawSettingsField, context: Context, onValueChange: (String) -> Unit): View {
        // as? checks only for a Map at run time, so a non-map option gives an empty list, while
        // the String types are assumed, not checked.
        @Suppress("UNCHECKED_CAST")
        val values = field.options?.get(FieldOption.VALUES.option) as? Map<String, String> ?: mapOf()
        // The map's values are the labels shown; its keys serve only to find the starting label.
        val labels = values.values.toList()
        return TextInputLayout(ContextThemeWrapper(context, R.style.MaterialDropDown), null, R.attr.DropDownStyle).also { layout ->
            layout.layoutParams = fieldLayoutParams()
            layout.hint = field.label
            layout.addView(AutoCompleteTextView(layout.context, null, R.attr.SpinnerStyle).apply {
                tag = field.name
                // TYPE_NULL keeps the keyboard closed, so a value can only come from the list.
                inputType = InputType.TYPE_NULL
                setAdapter(ArrayAdapter(context, R.layout.item_spinner, labels))
                // setText with filter false shows the label without opening the dropdown; with
                // values {a: Card, b: Wallet} and value b, Wallet is shown.
                values[field.options?.get(FieldOption.VALUE.option)?.toString()]?.let { setText(it, false) }
                // Reports the picked label, not its key: picking the first entry above sends Card.
                setOnItemClickListener { _, _, position, _ -> onValueChange(labels[position]) }
            })
        }
    }

    fun createInputField(field: WithdrawSettingsField, context: Context, onValueChange: (String) -> Unit): View {
        val options = field.options ?: mapOf()
        return TextInputLayout(ContextThemeWrapper(context, R.style.EditTextInputThemeOutlineDense), null, R.attr.outlineEditTextStyle).also { layout ->
            layout.layoutParams = fieldLayoutParams()
            layout.hint = field.label
            layout.tag = field.name
            options[FieldOption.HELP.option]?.let { layout.helperText = it.toString() }
            layout.addView(TextInputEditText(layout.context).apply {
                tag = "te" + field.name
                // Only a Boolean true counts, and phone wins over number: with both set the field
                // takes phone input.
                inputType = when {
                    options[FieldOption.PHONE.option] == true -> InputType.TYPE_CLASS_PHONE
                    options[FieldOption.IS_NUMBER.option] == true -> InputType.TYPE_CLASS_NUMBER
                    else -> InputType.TYPE_CLASS_TEXT
                }
                (options[FieldOption.MAX_LENGTH.option] as? Number)?.let { filters = arrayOf(InputFilter.LengthFilter(it.toInt())) }
                // The max length option may be a Number of any kind, so 20.0 becomes a
                // 20-character limit; the starting value goes in before onChange is attached.
                options[FieldOption.VALUE.option]?.let { setText(it.toString()) }
                // Disabled only when readonly is exactly true; a missing option leaves it
                // editable.
                isEnabled = options[FieldOption.READONLY.option] != true
                // Each edit clears the layout's error before reporting the text.
                onChange { _, text ->
                    layout.error = null
                    onValueChange(text)
                }
            })
        }
    }

    fun createTitleField(field: WithdrawSettingsField, context: Context): View =
        TextView(ContextThemeWrapper(context, R.style.textRegular14Black)).apply {
            layoutParams = fieldLayoutParams()
            text = field.label
        }

    fun createNoticeField(field: WithdrawSettingsField, context: Context): View =
        TextView(ContextThemeWrapper(context, R.style.textRegular14Gray)).apply {
            layoutParams = fieldLayoutParams()
            // Falls back to the label when there is no notice option.
            text = field.options?.get(FieldOption.NOTICE.option)?.toString() ?: field.label
        }

    /**
     * Uses the system display density, so 8 dp at density 2.625 truncates to 21 px.
     */
    private fun fieldLayoutParams() = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    ).apply { topMargin = (8 * Resources.getSystem().displayMetrics.density).toInt() }

    interface WithdrawalDetailsListener : BaseView {
        fun doOnSuccess()
    }
}
