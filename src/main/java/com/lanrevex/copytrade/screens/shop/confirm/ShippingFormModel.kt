/*
 * Builds outlined text inputs from form field descriptions inside given LinearLayout containers,
 * then later validates them and gathers their values. Each buildFields call creates a layout and
 * an edit view for every named field, binds them to a private wrapper that holds the regex and
 * error text, and records both the wrapper and the container. getFormData walks the wrappers in
 * build order, shows errors and focuses the first invalid one. Values of fields with a non-blank
 * group name are nested under that group's key, so buildFields must run first.
 */
package com.lanrevex.copytrade.screens.shop.confirm

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.view.ContextThemeWrapper

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.FormField
import com.lanrevex.copytrade.utils.setTextInputStyles

class ShippingFormModel {
    private class ShippingFormField(val field: FormField, val groupName: String, val context: Context) {
        /**
         * A null regex lets any non-blank text pass for a required field.
         */
        private var regEx: Regex? = field.regexp?.let { Regex(it) }
        /**
         * Falls back to the generic required message when the descriptor gives none.
         */
        private var validationError = field.runtimeValidationError ?: context.getString(R.string.form_error_field_required)
        private var inputEdit: TextInputEditText? = null
        private var inputLayout: TextInputLayout? = null
        val value: String
            get() {
                return inputEdit?.text.toString()
            }

        fun isValid(): Boolean {
            // Optional fields always pass, even when their text would fail the regex.
            if (!field.required) return true
            val value = inputEdit?.text ?: ""
            return if (value.isBlank()) false else {
                // matches needs the whole text to match, so a regex of \d+ rejects "12a".
                regEx?.matches(value) ?: true
            }
        }

        fun updateViewState(): Boolean {
            val isValid = isValid()
            inputLayout?.apply {
                // Clearing the text and turning error display off together removes the error row.
                error = if (isValid) "" else validationError
                isErrorEnabled = !isValid
            }
            return isValid
        }

        fun requestFocus() {
            inputEdit?.requestFocus()
        }

        fun bind(input: TextInputEditText, layout: TextInputLayout) {
            inputEdit = input
            inputLayout = layout
            if (field.required) {
                // The message is preset, but it is shown only when the descriptor already carries
                // an error.
                layout.error = validationError
                //if form field contains error message
                //we need visually indicate that the field requires critical action
                layout.isErrorEnabled = !field.error.isNullOrBlank()
                // The watcher only hides an error once the text becomes valid and never raises a
                // new one; updateViewState does that.
                inputEdit?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        inputLayout?.apply {
                            if (isErrorEnabled && isValid()) {
                                isErrorEnabled = false
                            }
                        }
                    }
                })
            }
        }
    }

    private val listFormInput = mutableListOf<ShippingFormField>()
    private val listContainers = mutableListOf<LinearLayout>()
    /**
     * Used only for error strings, so set it before buildFields to pick another context.
     */
    var context: Context = App.context

    fun buildFields(container: LinearLayout, fields: Collection<FormField>, fieldGroup: String) {

        fields.forEach { field ->
            if (field.name.isBlank()) {
                return@forEach
            }
            val formField = ShippingFormField(field, fieldGroup, context)

            val inputLayout = TextInputLayout(
                ContextThemeWrapper(
                    container.context,
                    R.style.EditTextInputThemeOutlineDense
                ), null, R.attr.outlineEditTextStyle
            )
            // 24dp of top padding in pixels from system density; at density 2.0 this is 48px.
            inputLayout.setPadding(
                0, (24 * Resources.getSystem().displayMetrics.density).toInt(), 0, 0
            )
            // Read-only fields are disabled but are still validated and collected.
            inputLayout.isEnabled = !field.readOnly
            inputLayout.isFocusable = !field.readOnly

            val hint = field.placeholder ?: field.title
            inputLayout.hint = hint

            inputLayout.setTextInputStyles()


            inputLayout.helperText = field.hint
            val inputEdit = TextInputEditText(
                ContextThemeWrapper(
                    inputLayout.context, R.style.textRegular14Black
                )
            ).also {
                // A width of -1 fills the parent, and the height is 56dp in pixels.
                it.layoutParams = LinearLayout.LayoutParams(
                    -1, (56 * Resources.getSystem().displayMetrics.density).toInt()
                )
                it.id = View.generateViewId()
                it.tag = field.name
                it.isSingleLine = true
                it.setText(field.value)
                it.maxLines = 1
                // Default plain text without suggestions, replaced below for phone fields.
                it.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            }
            getFieldInputType(field)?.apply {
                inputEdit.inputType = this
            }
            inputLayout.addView(inputEdit)
            container.addView(inputLayout)

            formField.bind(inputEdit, inputLayout)
            listFormInput.add(formField)
        }
        listContainers.add(container)
    }

    @SuppressLint("WrongConstant")
    private fun getFieldInputType(field: FormField): Int? {
        // Only "phone" changes the input type; any other type keeps the default.
        return when (field.type) {
            "phone" -> InputType.TYPE_CLASS_PHONE
            else -> null
        }
    }

    fun getFormData(): Pair<Boolean, HashMap<String, Any>> {
        val formData = linkedMapOf<String, Any>()
        val groupFilds = linkedMapOf<String, LinkedHashMap<String, Any>>()

        // Clearing focus first lets the invalid field below take it.
        listContainers.forEach { it.clearFocus() }

        var isAllValid = true

        listFormInput.forEach { field ->
            val isValid = field.isValid()
            // isAllValid is still true only up to the first failure, so only the first invalid
            // field gets focus.
            if (isAllValid && !isValid) field.requestFocus()
            isAllValid = isAllValid && isValid
            // Runs for every field so all invalid ones show errors, not just the first.
            field.updateViewState()
            if (field.groupName.isNotBlank()) {
                if (!groupFilds.containsKey(field.groupName)) {
                    groupFilds[field.groupName] = linkedMapOf<String, Any>()
                }
                groupFilds[field.groupName]?.let {
                    // A repeated name in one group overwrites the earlier value.
                    it[field.field.name] = field.value
                }
            } else {
                formData[field.field.name] = field.value
            }
        }

        // Groups are added after ungrouped fields, so a group named like an ungrouped field
        // replaces its value.
        groupFilds.onEach { formData[it.key] = it.value }

        return Pair(isAllValid, formData)
    }

    fun getValidFormData(): HashMap<String, Any>? {
        val pair = getFormData()
        // Returns null when any field fails, though getFormData has already marked errors on the
        // views.
        return if (!pair.first) null else pair.second
    }


}
