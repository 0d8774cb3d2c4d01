/*
 * Shows a bottom sheet where the user filters master traders by three criteria: whether they are
 * free, an experience level chosen from tagged radio buttons, and a minimum investment typed as a
 * dollar amount. The starting values arrive as fragment arguments. Each edit updates one of three
 * selected fields, then calls setUpApplyBtn, which compares the selection with those arguments.
 * When they differ, a 200 ms timer asks the target fragment's API for a matching count and
 * relabels the apply button. Applying passes the selection back through the target fragment's
 * onActivityResult.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.DecimalDigitsInputFilter
import com.lanrevex.copytrade.utils.LocalizationUtils
import com.lanrevex.copytrade.utils.onChange

class SortMastersBottomDialog : BottomFullSheetDialogFragment() {

    /**
     * Defaults and bundle keys shared by the arguments and the result Intent; a minimum of -1
     * stands for no minimum and shows as an empty field.
     */
    companion object {
        val defaultOnlyFree = false
        val defaultExp = 3
        val defaultMinimum = -1.0f
        val freeFieldName = "showOnlyFreeMasters"
        val expFieldName = "expMasters"
        val minimunFieldName = "minimum"

        /**
         * Stores the starting filter in the arguments and registers the caller as target, so
         * results come back under REQUEST_CODE_SORT_CHANGED.
         */
        fun newInstance(
            fragment: BaseFragment,
            free: Boolean = false,
            exp: Int,
            minimum: Float,
        ) = SortMastersBottomDialog().apply {
            arguments = Bundle().apply {
                putBoolean(
                    freeFieldName,
                    free,
                )
                putInt(expFieldName, exp)
                putFloat(minimunFieldName, minimum)
            }
            setTargetFragment(
                fragment,
                AppConstant.REQUEST_CODE_SORT_CHANGED
            )
        }
    }

    private var myView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        myView = inflater.inflate(R.layout.dialog_sort_masters_adv, container, true)

        myView?.findViewById<FrameLayout>(R.id.flReset)?.setOnClickListener {
            reset()
        }

        myView?.findViewById<RadioGroup>(R.id.rgSortExpDialog)?.layoutDirection =
            if (!LocalizationUtils.isRTL()) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        // Picks the radio button whose tag is the exp argument as text, for example exp 3 finds
        // tag "3"; the !! throws if no button carries that tag. The selection is made before the
        // change listener below is attached, so it does not trigger a count request.
        selectExp(
            myView?.findViewById<RadioGroup>(R.id.rgSortExpDialog)?.findViewWithTag<AppCompatRadioButton>(
                arguments?.getInt(
                    expFieldName,
                    defaultExp
                ).toString()
            )!!
        )

        myView?.findViewById<RadioGroup>(R.id.rgSortExpDialog)
            ?.setOnCheckedChangeListener { group, checkedId ->
                selectExp(group.findViewById(checkedId))
                setUpApplyBtn()
                myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)?.clearFocus()
            }

        myView?.findViewById<CheckBox>(R.id.cbOnlyFree)
            ?.setOnCheckedChangeListener { compoundButton, _ ->
                selectedFree = compoundButton.isChecked
                myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)?.clearFocus()
                setUpApplyBtn()
            }

        myView?.findViewById<ImageButton>(R.id.closeBtn)?.setOnClickListener {
            dismiss()
        }

        // The checkbox listener is already attached, so setting isChecked here fires it only if
        // the value changes from the layout's state.
        selectedFree = arguments!!.getBoolean(freeFieldName, defaultOnlyFree)
        myView?.findViewById<CheckBox>(R.id.cbOnlyFree)?.isChecked = selectedFree

        myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)?.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(8, 2))
        myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)?.onChange { _, s ->
            myView?.findViewById<TextInputLayout>(R.id.tlInputMinInvest)?.error = ""
            // The field always holds a "$" prefix: typing "5" rewrites the text to "$5", which
            // re-enters this watcher, and that pass reads 5 from after the "$". A lone "$" maps
            // back to defaultMinimum, meaning no minimum.
            selectedMinimum = if (s.isNotEmpty()) {
                if (s[0].toString() != "$") {
                    myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)
                        ?.setText("$$s")
                    myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)
                        ?.setSelection(s.length + 1)
                    s.toFloat()
                } else {
                    if (s == "." || s == "$.") {
                        myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)?.setText("")
                        0f
                    } else {
                        if ((s
                                .subSequence(
                                    1,
                                    myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)?.text!!.length
                                )
                                .toString()).isEmpty()
                        ) {
                            defaultMinimum
                        } else {
                            (s
                                .subSequence(
                                    1,
                                    myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)?.text!!.length
                                )
                                .toString()).toFloat()
                        }
                    }
                }
            } else {
                defaultMinimum
            }
            setUpApplyBtn()
        }
        myView?.findViewById<TextInputLayout>(R.id.tlInputMinInvest)
            ?.placeholderText = String.format(
            getString(R.string.minimum_ss),
            AppConstant.MINIMUM_SUBSCRIBE.toString()
        )

        myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)
            ?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // A null text falls back to length 1, so the keyboard is hidden only when the
                    // field is really empty.
                    if ((myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)?.text?.length
                            ?: 1) <= 0
                    ) {
                        hideKeyBoard()
                    }
                }
            }

        // A stored minimum such as 100.0f is shown as "100.0", and the watcher above then prefixes
        // it with "$"; the default -1 leaves the field empty.
        val minimumValue = arguments?.getFloat(minimunFieldName, defaultMinimum)
        myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)?.text =
            Editable.Factory.getInstance().newEditable(
                if (minimumValue == defaultMinimum)
                    ""
                else
                    minimumValue.toString()
            )

        myView?.findViewById<MaterialButton>(R.id.flApplyBtnCancel)?.setOnClickListener {
            dismiss()
        }
        setUpApplyBtn()
        return myView
    }

    /**
     * Restores all three defaults. Clearing the text and checking the default radio button go
     * through their listeners, which call setUpApplyBtn. The checkbox is only touched when it
     * differs, because setting it fires its listener.
     */
    fun reset() {
        myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)?.text =
            Editable.Factory.getInstance().newEditable("")
        selectedMinimum = defaultMinimum
        selectExp(
            myView?.findViewById<RadioGroup>(R.id.rgSortExpDialog)
                ?.findViewWithTag<AppCompatRadioButton>(defaultExp.toString())!!
        )
        if (selectedFree != defaultOnlyFree) {
            selectedFree = defaultOnlyFree
            myView?.findViewById<CheckBox>(R.id.cbOnlyFree)?.isChecked = selectedFree
        }
        myView?.findViewById<TextInputEditText>(R.id.etInputMinInvest)?.clearFocus()
    }

    /**
     * Works as a debounce: setUpApplyBtn cancels and restarts it on each change, so a burst of
     * edits sends a single count request 200 ms after the last one.
     */
    private var timer = object : CountDownTimer(200, 200) {
        override fun onTick(millisUntilFinished: Long) {}

        // When the count arrives, the selection is compared with the arguments again, because the
        // user may have changed it back while the request was running.
        override fun onFinish() {
            (targetFragment as BaseFragment).baseApi.getMastersCount(
                true,
                selectedFree,
                selectedExp,
                selectedMinimum,
                false
            ).subscribe(
                { count ->
                    if (arguments?.getBoolean(
                            freeFieldName,
                            defaultOnlyFree
                        ) != selectedFree ||
                        arguments?.getInt(expFieldName, defaultExp) != selectedExp ||
                        arguments?.getFloat(minimunFieldName, defaultMinimum) != selectedMinimum
                    ) {
                        myView?.findViewById<MaterialButton>(R.id.flApplyBtn)?.text =
                            String.format(
                                App.context.getString(R.string.show_master_traders),
                                count.count.toString()
                            )
                        // Applying sends the current selection, not the values at the time of the
                        // request, to the target with RESULT_OK and closes the sheet.
                        myView?.findViewById<MaterialButton>(R.id.flApplyBtn)
                            ?.setOnClickListener {
                                Intent().apply {
                                    putExtra(freeFieldName, selectedFree)
                                    putExtra(expFieldName, selectedExp)
                                    putExtra(minimunFieldName, selectedMinimum)
                                }.also { intent ->
                                    targetFragment?.onActivityResult(
                                        AppConstant.REQUEST_CODE_SORT_CHANGED,
                                        Activity.RESULT_OK,
                                        intent
                                    )
                                    dismiss()
                                }
                            }
                        myView?.findViewById<MaterialButton>(R.id.flApplyBtn)?.visibility =
                            View.VISIBLE
                        myView?.findViewById<MaterialButton>(R.id.flApplyBtnCancel)?.visibility =
                            View.GONE
                    } else {
                        myView?.findViewById<MaterialButton>(R.id.flApplyBtn)?.visibility =
                            View.GONE
                        myView?.findViewById<MaterialButton>(R.id.flApplyBtnCancel)?.visibility =
                            View.VISIBLE
                    }
                },
                {
                    // If the count request fails, the apply button still appears with a plain
                    // label and the same result behaviour, so the user can still apply the filter.
                    myView?.findViewById<MaterialButton>(R.id.flApplyBtn)?.text =
                        App.context.getString(R.string.apply_filter)
                    myView?.findViewById<MaterialButton>(R.id.flApplyBtn)?.setOnClickListener {
                        Intent().apply {
                            putExtra(freeFieldName, selectedFree)
                            putExtra(expFieldName, selectedExp)
                            putExtra(minimunFieldName, selectedMinimum)
                        }.also { intent ->
                            targetFragment?.onActivityResult(
                                AppConstant.REQUEST_CODE_SORT_CHANGED,
                                Activity.RESULT_OK,
                                intent
                            )
                            dismiss()
                        }
                    }
                    myView?.findViewById<MaterialButton>(R.id.flApplyBtn)?.visibility =
                        View.VISIBLE
                    myView?.findViewById<MaterialButton>(R.id.flApplyBtnCancel)?.visibility =
                        View.GONE
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The working selection, starting at the defaults until onCreateView reads the arguments; the
     * minimum is compared with exact float equality.
     */
    private var selectedFree: Boolean = defaultOnlyFree
    private var selectedExp: Int = defaultExp
    private var selectedMinimum: Float = defaultMinimum
    /**
     * Reads the level from the button's tag, so every radio button's tag must parse as an Int. It
     * checks the button by tag and skips the check animation with jumpDrawablesToCurrentState.
     */
    private fun selectExp(button: AppCompatRadioButton) {
        selectedExp = button.tag.toString().toInt()
        myView?.findViewById<RadioGroup>(R.id.rgSortExpDialog)
            ?.findViewWithTag<AppCompatRadioButton>(selectedExp.toString())
            ?.isChecked = true
        myView?.findViewById<RadioGroup>(R.id.rgSortExpDialog)?.jumpDrawablesToCurrentState()
    }

    /**
     * When the selection equals the arguments, nothing would change, so only the cancel button is
     * shown. When it differs and the target is a BaseFragment, the timer is restarted. Any other
     * target leaves both buttons as they were.
     */
    private fun setUpApplyBtn() {
        if (arguments?.getBoolean(freeFieldName, defaultOnlyFree) != selectedFree ||
            arguments?.getInt(expFieldName, defaultExp) != selectedExp ||
            arguments?.getFloat(minimunFieldName, defaultMinimum) != selectedMinimum
        ) {
            when (targetFragment) {
                is BaseFragment -> {
                    timer.cancel()
                    timer.start()
                }
            }
        } else {
            myView?.findViewById<MaterialButton>(R.id.flApplyBtn)?.visibility = View.GONE
            myView?.findViewById<MaterialButton>(R.id.flApplyBtnCancel)?.visibility = View.VISIBLE
        }
    }

    /**
     * The sheet is dismissed whenever it pauses, for example when the app goes to the background,
     * so unapplied selections are lost.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }
}
