/*
 * Abstract radio button that reads a name and a value string from attributes and shows them in two
 * text views. It builds on the custom_radio_button layout and the CustomRadioButton styleable.
 * bindViews looks up name_tv and value_tv, and initAttributes fills the two strings. populateViews
 * copies the strings into the views. The selected and unselected overrides only change text
 * colours.
 */
package com.lanrevex.copytrade.customs.radiobutton

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lanrevex.copytrade.R

abstract class BaseSubscribeRadioButton : BaseCustomRadioButton {
    var valueTV: TextView? = null
    protected var nameTV: TextView? = null
    private var name: String? = null
    private var value: String? = null
    /**
     * All three constructors pass the same layout and styleable, so only attrs and defStyleAttr
     * differ between them.
     */
    constructor(context: Context) : super(context, R.layout.custom_radio_button, R.styleable.CustomRadioButton)
    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs, R.layout.custom_radio_button, R.styleable.CustomRadioButton)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
        R.layout.custom_radio_button,
        R.styleable.CustomRadioButton
    )

    override fun bindViews() {
        nameTV = findViewById(R.id.name_tv)
        valueTV = findViewById(R.id.value_tv)
    }

    override fun initAttributes() {
        // attribute indices within R.styleable.CustomRadioButton
        initName(0)
        // Index 1 is skipped here; only indices 0 and 2 are read.
        initValue(2)
    }

    /**
     * When the index holds no value, name stays null and populateViews writes null text.
     */
    private fun initName(index: Int) {
        if (typedArrayHasValue(index)) {
            name = a?.getString(index)
        }
    }

    private fun initValue(index: Int) {
        if (typedArrayHasValue(index)) {
            value = a?.getString(index)
        }
    }

    /**
     * Returns false both when a is null and when the index holds no value.
     */
    private fun typedArrayHasValue(index: Int): Boolean {
        return a?.hasValue(index) ?: false
    }

    override fun populateViews() {
        // Throws NullPointerException if bindViews did not find name_tv or value_tv.
        nameTV!!.text = name
        valueTV!!.text = value
    }

    override fun setButtonToUnselectedState() {
        nameTV?.setTextColor(ContextCompat.getColor(context, R.color.text_color_black))
        valueTV?.setTextColor(ContextCompat.getColor(context, R.color.text_color_gray80))

    }

    /**
     * The background is left unchanged here; only the text colours change.
     */
    override fun setButtonToSelectedState() {
        nameTV?.setTextColor(ContextCompat.getColor(context, R.color.white))
        valueTV?.setTextColor(ContextCompat.getColor(context, R.color.white80))
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    fun setValueVisible(visible: Int) {
        valueTV?.visibility = visible
    }
}
