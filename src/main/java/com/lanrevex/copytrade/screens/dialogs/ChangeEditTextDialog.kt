/*
 * Single-field edit dialog whose mode comes from the TYPE argument. Nickname and description modes
 * check the text's length, enable OK only inside the allowed range and hand the text to
 * dialogCallback, while any other type edits the phone by sending an updated profile to the
 * server. newInstance packs TYPE and an optional HINT prefill into the arguments. onCreateView
 * builds the mode-specific UI and listeners, and onViewCreated runs the first length check once
 * the fragment's view is available.
 */
package com.lanrevex.copytrade.screens.dialogs

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.UpdateInfo
import com.lanrevex.copytrade.model.UserProfile
import com.lanrevex.copytrade.screens.base.BaseDialog
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.AppConstant.TypeDialog
import com.lanrevex.copytrade.utils.onChange

class ChangeEditTextDialog : BaseDialog() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.AppBottomSheetDialogThemeTransparent
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        val view = inflater.inflate(R.layout.dialog_change_single_field, container, false)

        view.findViewById<LinearLayout>(R.id.rootChangePhone)
            .setOnClickListener { hideKeyBoard() }

        view.findViewById<FrameLayout>(R.id.btnDialogCancel).setOnClickListener { dismiss() }

        // A missing or unrecognised TYPE reaches the else branch, so the phone flow is the
        // default.
        when(arguments?.getString(TYPE, "")){
            TypeDialog.NICKNAME.value -> {
                view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.change_nickname_dialog_title)
                view.findViewById<TextInputLayout>(R.id.tlField).hint = getString(R.string.title_nickname)
                // Each edit re-runs the nickname check, which sets or clears the error and toggles
                // OK.
                view.findViewById<TextInputEditText>(R.id.etField).onChange { p, s ->

                    checkNickname(s.length)
                }
                view.findViewById<TextInputEditText>(R.id.etField).inputType =
                    InputType.TYPE_CLASS_TEXT
                view.findViewById<FrameLayout>(R.id.btnDialogOk).setOnClickListener {
                    // The callback receives the field's text as it is when OK is tapped.
                    this.dialogCallback?.dialogResult(view.findViewById<TextInputEditText>(R.id.etField).text)
                    dismiss()
                }
                // OK starts greyed out and unclickable; only the length check can enable it.
                view?.findViewById<TextView>(R.id.tvBtnEditTextOk)?.setTextColor(
                    Color.parseColor("#FF848B9D"))
                // Must come after setOnClickListener, which makes a view clickable again.
                view?.findViewById<FrameLayout>(R.id.btnDialogOk)?.isClickable =
                    false
                // HINT is absent when newInstance got a null, empty or literal "null" hint, so the
                // field then starts empty and the first check fails on length.
                view.findViewById<TextInputEditText>(R.id.etField).setText(
                    arguments?.getString(
                        HINT,
                        ""
                    )
                )
            }
            TypeDialog.DESCRIPTION.value -> {
                // Description mode allows multi-line text, and the length check runs on every
                // change just as it does for nicknames.
                view.findViewById<TextInputEditText>(R.id.etField).isSingleLine = false
                view.findViewById<TextInputEditText>(R.id.etField).onChange { p, s ->
                    checkDescription(s.length)
                }
                view.findViewById<TextInputEditText>(R.id.etField).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                // With no Enter action, the keyboard's Enter inserts a newline instead of
                // triggering an editor action.
                view.findViewById<TextInputEditText>(R.id.etField).imeOptions =
                    EditorInfo.IME_FLAG_NO_ENTER_ACTION
                // Caps the visible height at five lines; it does not limit how much text can be
                // typed.
                view.findViewById<TextInputEditText>(R.id.etField).maxLines =
                    5
                view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.change_description_dialog_title)
                view.findViewById<TextInputLayout>(R.id.tlField).hint = getString(R.string.description_dialog_title)
                view.findViewById<FrameLayout>(R.id.btnDialogOk).setOnClickListener {
                    this.dialogCallback?.dialogResult(view.findViewById<TextInputEditText>(R.id.etField).text)
                    dismiss()
                }
                view?.findViewById<TextView>(R.id.tvBtnEditTextOk)?.setTextColor(
                    Color.parseColor("#FF848B9D"))
                view?.findViewById<FrameLayout>(R.id.btnDialogOk)?.isClickable =
                    false

                view.findViewById<TextInputEditText>(R.id.etField).setText(
                    arguments?.getString(
                        HINT,
                        ""
                    )
                )
            }
            else -> {
                // Phone mode has no length check: typing only clears any error, and OK stays
                // clickable.
                view.findViewById<TextInputEditText>(R.id.etField).onChange { p, s ->
                    view.findViewById<TextInputLayout>(R.id.tlField).error =
                        ""
                }

                view.findViewById<FrameLayout>(R.id.btnDialogOk).setOnClickListener {
                    // Sends a copy of the cached profile with only phone replaced; if no profile
                    // is cached, the copy is null.
                    baseApi.updateInfo(
                        UpdateInfo(
                            dataManager.userProfile?.copy(
                                phone = view.findViewById<TextInputEditText>(R.id.etField).text.toString()
                            )
                        )
                    ).subscribe({
                        AnalyticsUtils.trackCommonEvent("chage_phone", null)
                        // The cached profile changes only after the request succeeds, so a failure
                        // leaves the local phone as it was and the dialog open, with the error
                        // passed to onError.
                        dataManager.userProfile?.apply {
                            phone =
                                view.findViewById<TextInputEditText>(R.id.etField).text.toString()
                        }
                        // Unlike the other modes, success is reported with no value; the new phone
                        // is already in the cached profile.
                        this.dialogCallback?.dialogResult()
                        dismiss()
                    }, { onError(it) })
                }
            }
        }


        return view
    }

    // The prefill above ran before the dialog had its view, so the length check runs once here.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Counts the prefilled text so an existing valid value enables OK without any typing.
        val length = view.findViewById<TextInputEditText>(R.id.etField).length()
        when (arguments?.getString(TYPE, "")) {
            TypeDialog.NICKNAME.value -> checkNickname(length)
            TypeDialog.DESCRIPTION.value -> checkDescription(length)
        }
    }

    /**
     * Valid lengths are 100 to 300 inclusive: 99 shows the too-short error, 100 and 300 enable OK,
     * and 301 shows the too-long error. Both failures grey out OK and make it unclickable.
     */
    private fun checkDescription(length: Int) {
        when{
            length < 100 -> {
                view?.findViewById<TextInputLayout>(R.id.tlField)?.error =
                    getString(R.string.description_value_erro)
                view?.findViewById<FrameLayout>(R.id.btnDialogOk)?.isClickable =
                    false
                view?.findViewById<TextView>(R.id.tvBtnEditTextOk)?.setTextColor(
                    Color.parseColor("#FF848B9D"))
            }
            length > 300 -> {
                view?.findViewById<TextInputLayout>(R.id.tlField)?.error =
                    getString(R.string.description_big_message)
                view?.findViewById<FrameLayout>(R.id.btnDialogOk)?.isClickable =
                    false
                view?.findViewById<TextView>(R.id.tvBtnEditTextOk)?.setTextColor(
                    Color.parseColor("#FF848B9D"))
            }
            else -> {
                // Setting the error to an empty string removes the message left by an earlier
                // failure.
                view?.findViewById<FrameLayout>(R.id.btnDialogOk)?.isClickable =
                    true
                view?.findViewById<TextView>(R.id.tvBtnEditTextOk)?.setTextColor(
                    ContextCompat.getColor(context!!, R.color.green_default))
                view?.findViewById<TextInputLayout>(R.id.tlField)?.error =
                    ""
            }
        }
    }

    /**
     * Valid lengths are 3 to 16 inclusive: an empty or 2-character name shows the too-short error,
     * 3 and 16 enable OK, and 17 shows the too-long error.
     */
    private fun checkNickname(length: Int) {
        when{
            length < 3 -> {
                view?.findViewById<TextInputLayout>(R.id.tlField)?.error =
                    getString(R.string.nickname_value_error)
                view?.findViewById<FrameLayout>(R.id.btnDialogOk)?.isClickable =
                    false
                view?.findViewById<TextView>(R.id.tvBtnEditTextOk)?.setTextColor(
                    Color.parseColor("#FF848B9D"))
            }
            length > 16 -> {
                view?.findViewById<TextInputLayout>(R.id.tlField)?.error =
                    getString(R.string.nickname_value_error_2)
                view?.findViewById<FrameLayout>(R.id.btnDialogOk)?.isClickable =
                    false
                view?.findViewById<TextView>(R.id.tvBtnEditTextOk)?.setTextColor(
                    Color.parseColor("#FF848B9D"))
            }
            else -> {
                view?.findViewById<FrameLayout>(R.id.btnDialogOk)?.isClickable =
                    true
                view?.findViewById<TextView>(R.id.tvBtnEditTextOk)?.setTextColor(
                    ContextCompat.getColor(context!!, R.color.green_default))
                view?.findViewById<TextInputLayout>(R.id.tlField)?.error =
                    ""
            }
        }
    }

    /**
     * TYPE and HINT are the argument keys read back in onCreateView and onViewCreated.
     */
    companion object {
        const val TYPE = "type"
        const val HINT = "hint"
        fun newInstance(
            listener: BaseDialog.DialogCallback? = null,
            type: String? = null,
            hint: String? = null,
        ): ChangeEditTextDialog {
            val args = Bundle()
            args.putString(TYPE, type)
            // Empty hints and the literal text "null" are left out, so the field is not prefilled
            // with them.
            if (!hint.isNullOrEmpty() && hint != "null") args.putString(HINT, hint)
            val fragment = ChangeEditTextDialog()
            fragment.arguments = args
            // The listener is set on the instance rather than stored in the Bundle with the
            // arguments.
            fragment.dialogCallback = listener
            return fragment
        }
    }
}
