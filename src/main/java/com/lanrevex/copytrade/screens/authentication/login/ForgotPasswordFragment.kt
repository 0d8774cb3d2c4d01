/*
 * Shows one screen for two flows chosen by the fragment argument: when it reads "verify_email" the
 * screen resends an email-verification message, otherwise it requests a password-restore email.
 * onCreateView sets the toolbar title, and onViewCreated fills the texts, logs an analytics view,
 * and wires email validation and the submit button. Each request disables the button and shows the
 * preloader while it runs. On success it opens a dialog whose OK button goes to sign-in.
 */
package com.lanrevex.copytrade.screens.authentication.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.authentication.BaseAuthFragment
import com.lanrevex.copytrade.screens.dialogs.DialogButton
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.onChange
import kotlinx.android.synthetic.main.fragment_forgot_password.*
import kotlinx.android.synthetic.main.fragment_forgot_password.view.*

class ForgotPasswordFragment : BaseAuthFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        toolbarBuilder.apply {
            enableToolbarButtonBack(true)
            // The argument is compared through toString, so any value other than the exact
            // "verify_email" text selects the restore-password title.
            val text = if (argumentObject.toString() == "verify_email") {
                R.string.title_verify_your_email
            } else {
                R.string.restore_password
            }
            updateToolbarTitle(getString(text))
        }
        return inflater.inflate(
            R.layout.fragment_forgot_password,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Holds the button label chosen for each flow; only the restore flow also reveals the info
        // text.
        var text = ""
        if (argumentObject.toString() == "verify_email") {
            tvTitle.text = getString(R.string.confirming_email_screen_title)
            text = getString(R.string.title_verify_your_email)
        } else {
            tvTitle.text = getString(R.string.restoring_password_screen_title)
            tvInfoText.visibility = View.VISIBLE
            text = getString(R.string.restore_password)
        }
        btnRestorePassword.text = text

        val map = mapOf(
            "af_content_type" to "restore_password",
            "af_content_id" to "request"
        )
        // This event carries the restore_password/request tags in both flows and is logged each
        // time the view is created.
        AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(map))

        // Toolbar back opens a new SignInFragment through onAttachInnerFragment instead of the
        // toolbar's default navigation.
        rootActivity.findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { onAttachInnerFragment(SignInFragment(), true) }

        // Each text change revalidates the email: an invalid value shows the error and disables
        // the button, and a valid one clears the error and enables it.
        view.etEmailRestore.onChange { i, v ->
            tvEmailRestore.error = if (!isEmailValid(v)) getString(R.string.email_not_valid) else ""
            view.btnRestorePassword.isEnabled = isEmailValid(v)
        }

        // Tapping empty space in the root layout hides the keyboard.
        view.rootForgot.setOnClickListener { Utils.hideKeyBoard(requireActivity()) }
        view.btnRestorePassword.setOnClickListener {
            if (argumentObject.toString() == "verify_email") {
                // The verification flow sends the field's current text, and the success dialog
                // formats that same text into its body.
                baseApi.resendEmailVerification(view.etEmailRestore.text.toString())
                    .doOnSubscribe {
                        view.btnRestorePassword.isEnabled = false
                        onVisiblePreloader(true)
                    }
                    .doOnTerminate {
                        view.btnRestorePassword.isEnabled = true
                        onVisiblePreloader(false)
                    }
                    .subscribe(
                        {
                            MainDialog(
                                getString(R.string.verify_your_email_title),
                                String.format(getString(R.string.verify_your_email_body), view.etEmailRestore.text),
                                R.drawable.ic_mail,
                                listOf(DialogButton(getString(R.string.ok), { onAttachInnerFragment(SignInFragment(), true) }))
                            ).show(childFragmentManager, "")
                        },
                        { onError(it) }
                    )
            } else {
                // In the restore flow, success also logs a second analytics event tagged "sent"
                // before the confirmation dialog appears.
                baseApi.requestPasswordProfile(view.etEmailRestore.text.toString())
                    .doOnSubscribe {
                        view.btnRestorePassword.isEnabled = false
                        onVisiblePreloader(true)
                    }
                    .doOnTerminate {
                        view.btnRestorePassword.isEnabled = true
                        onVisiblePreloader(false)
                    }
                    .subscribe(
                        {
                            val map = mapOf(
                                "af_content_type" to "restore_password",
                                "af_content_id" to "sent"
                            )
                            AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(map))
                            MainDialog(
                                getString(R.string.Password_restoration_sent),
                                getString(R.string.A_password_restoration_email),
                                R.drawable.ic_mail,
                                listOf(DialogButton(getString(R.string.ok), { onAttachInnerFragment(SignInFragment(), true) }))
                            ).show(childFragmentManager, "")
                        },
                        { onError(it) }
                    )
            }
        }
        // The button starts disabled; after this point only the email change listener turns it on.
        btnIsEnable(false)
        // Prefills the field with the stored user name only when one exists.
        if (Pref.userName.isNotEmpty()) {
            etEmailRestore.setText(Pref.userName)
        }
    }


    private fun btnIsEnable(isEnable: Boolean) {
        btnRestorePassword.isEnabled = isEnable
    }

    // Empty overrides: this screen does nothing on cancel or on a social sign-in result.
    override fun onCancel() {}
    override fun onSocialSuccess(provider: String, token: String, onCheck: () -> Unit) {
    }
}
