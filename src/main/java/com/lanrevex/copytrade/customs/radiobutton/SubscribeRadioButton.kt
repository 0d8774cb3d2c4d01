/*
 * Radio button that extends BaseCustomRadioButton directly, using the same layout and styleable as
 * BaseSubscribeRadioButton but adding a rule text view. Name, rule and value are read from
 * attribute indices 0, 1 and 2. They are then written into name_tv, rule_tv and value_tv. On each
 * state change, all three text colours switch together, and the background drawable swaps between
 * the gray and green radio-button drawables.
 */
package com.lanrevex.copytrade.customs.radiobutton

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lanrevex.copytrade.R

class SubscribeRadioButton : BaseCustomRadioButton {
    var valueTV: TextView? = null
    var ruleTV: TextView? = null
    protected var nameTV: TextView? = null
    private var name: String? = null
    private var value: String? = null
    private var rule: String? = null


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
        ruleTV = findViewById(R.id.rule_tv)
    }

    override fun initAttributes() {
        // attribute indices within R.styleable.CustomRadioButton
        initName(0)
        initValue(2)
        // Rule is read last although its index is 1. The order of these calls does not matter,
        // because each one writes only its own field.
        initRule(1)
    }

    private fun initName(index: Int) {
        if (typedArrayHasValue(index)) {
            name = a?.getString(index)
        }
    }

    /**
     * If the attribute is absent, rule stays null.
     */
    private fun initRule(index: Int) {
        if (typedArrayHasValue(index)) {
            rule = a?.getString(index)
        }
    }

    private fun initValue(index: Int) {
        if (typedArrayHasValue(index)) {
            value = a?.getString(index)
        }
    }

    private fun typedArrayHasValue(index: Int): Boolean {
        return a?.hasValue(index) ?: false
    }

    override fun populateViews() {
        nameTV!!.text = name
        valueTV!!.text = value
        // rule_tv must exist in the inflated layout, otherwise !! throws NullPointerException,
        // while the state methods use safe calls and skip a missing view.
        ruleTV!!.text = rule
    }

    override fun setButtonToUnselectedState() {
        nameTV?.setTextColor(ContextCompat.getColor(context, R.color.black_default))
        valueTV?.setTextColor(ContextCompat.getColor(context, R.color.black_default))
        ruleTV?.setTextColor(ContextCompat.getColor(context, R.color.black_default))
        // The background is replaced on each state change, so a background set in XML is
        // overwritten once either state method runs.
        background = ContextCompat.getDrawable(context, R.drawable.background_radiobtn_disable_gray)
    }

    override fun setButtonToSelectedState() {
        nameTV?.setTextColor(ContextCompat.getColor(context, R.color.white))
        valueTV?.setTextColor(ContextCompat.getColor(context, R.color.white))
        ruleTV?.setTextColor(ContextCompat.getColor(context, R.color.white))
        background = ContextCompat.getDrawable(context, R.drawable.background_radiobtn_enable_green)
    }

    /**
     * Only value_tv is toggled; rule_tv keeps its visibility.
     */
    fun setValueVisible(visible: Int) {
        valueTV?.visibility = visible
    }
}
