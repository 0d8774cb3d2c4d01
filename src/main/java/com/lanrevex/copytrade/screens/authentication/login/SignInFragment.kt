/*
 * Runs the sign-in screen. onViewCreated wires the form, the social buttons and the links, and
 * attaches the presenter. The login button disables itself and passes the typed email and password
 * to the presenter, which answers through onSuccess or onError. onSuccess hides the preloader and
 * calls start on a StartActivity host, while onError re-enables the button for a retry. Social
 * sign-in goes through onSocialSuccess, which checks the provider token with baseApi and ends in
 * the same onSuccess or onError.
 */
package com.lanrevex.copytrade.screens.authentication.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.AuthAnswer
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.authentication.BaseAuthFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.setTextWithHtmlCallback
import kotlinx.android.synthetic.main.fragment_sign_in.*
import kotlinx.android.synthetic.main.fragment_sign_in.view.*

class SignInFragment : BaseAuthFragment(), SignInPresenter.SignInView {

    private val presenter: SignInPresenter = SignInPresenter()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_in, container, false)
    }


    override fun onResume() {
        super.onResume()
        // Toolbar setup is in onResume so the title and buttons are reapplied each time the screen
        // returns to the foreground.
        toolbarBuilder.enableShadowAppbar(false)
        toolbarBuilder.updateToolbarTitle(getString(R.string.log_in))
        toolbarBuilder.enableButtonsToolbar(null)
        toolbarBuilder.enableToolbarButtonBack(false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val intentUrl = Intent(Intent.ACTION_VIEW)
        // The intent is built once here and only fired when the link inside the sign-up text is
        // tapped.
        intentUrl.data = Uri.parse("https://my.broker.example/signup/?accountType=copy-trade-copier")
        super.onViewCreated(view, savedInstanceState)


        onAttachSocialApi()

        AnalyticsUtils.trackCommonEvent("af_content_view", hashMapOf("af_content_type" to "log_in", "af_content_id" to "log_in"))
        if (dataManager.isShowCopyForbiden) {

            try {
                // The flag is cleared before showing so the dialog appears only once; if showing
                // throws IllegalStateException, the host navigates to the sign-in menu item
                // instead.
                dataManager.isShowCopyForbiden = false
                NotAvailableCopytradingDialogFragment.newInstance().show(requireFragmentManager(), "")
            } catch (e: IllegalStateException) {
                rootActivity.onNavigateAction(R.id.menu_sign_in)

            }
        }


        onChanges(etLogin)
        onChanges(etPassword)


        // Hides the host's connection-problem overlay, if the activity has one, so it does not
        // cover the form.
        rootActivity.findViewById<FrameLayout>(R.id.rootConnectionProblem)?.visibility = View.GONE

        presenter.onAttachPresenter(this)



        btLogin.setOnClickListener {
            // Disabling on tap blocks repeat submissions; only onError or a text change turns it
            // back on.
            btLogin.isEnabled = false
            AnalyticsUtils.trackCommonEvent("log_in_btn_click", null)
            presenter.login(view.etLogin?.text.toString(), view.etPassword.text.toString())
        }
        textSignUpToWeb.setTextWithHtmlCallback(getString(R.string.sign_up_registration_on_the_website)) { url, i ->  startActivity(intentUrl) }
        tvForgotPass.setOnClickListener { goToForgotPassword() }

        rootViews.setOnClickListener { Utils.hideKeyBoard(rootActivity!!) }
        clMainContent.setOnClickListener { Utils.hideKeyBoard(rootActivity!!) }

        btFacebook.setOnClickListener {
            signFacebook()
            AnalyticsUtils.trackCommonEvent("social_auth_btn_click", hashMapOf("type" to "facebook"))
        }
        btGoogle.setOnClickListener {
            signGoogle()
            AnalyticsUtils.trackCommonEvent("social_auth_btn_click", hashMapOf("type" to "google"))
        }


        argumentObject?.let {
            etLogin.setText(it.toString())
        }

        // The button starts disabled until the change watchers see a valid email and a non-empty
        // password.
        btLogin.isEnabled = false

    }


    fun goToForgotPassword(type: String? = null) {
        val forgotPasswordFragment = ForgotPasswordFragment()
        forgotPasswordFragment.addArguments(type)
        onAttachInnerFragment(forgotPasswordFragment, false)
    }


    // Enables the login button only when both fields are non-empty and the login passes
    // isEmailValid; for example, a valid email with an empty password keeps it disabled.
    private fun onChanges(editText: EditText) {
        editText.onChange { id, etxt ->
            if (id == view?.etLogin?.id) {
                // An empty string clears the error shown under the field.
                view?.tvLoginError?.error=if(!isEmailValid(etxt)){getString(R.string.email_not_valid)}else{""}
            } else if (id == view?.etPassword?.id) {
                view?.tvPasswordError?.error=""
            }
            val email = view?.etLogin?.text.toString().isNotEmpty()
            val password = view?.etPassword?.text.toString().isNotEmpty()

            if (email && password && isEmailValid(view?.etLogin?.text.toString())) {
                view?.btLogin?.isEnabled = true
            } else {
                view?.btLogin?.isEnabled = false
            }

        }
    }

    override fun onCancel() {
    }


    override fun onFillLogin(login: String) {
        etLogin?.setText(login)
    }

    override fun onSocialSuccess(provider: String, token: String, onCheck: () -> Unit) {
        // The provider is lowercased only for the token check; typeAuth keeps the provider string
        // as it was passed in.
        baseApi.checkSocialToken(provider.toLowerCase(), token, onCheck)
                .subscribe({

                    it.typeAuth = provider
                    onSuccess(it)

                }, this::onError)
    }

    override fun onSuccess(success: AuthAnswer) {
        onVisiblePreloader(false)
        (rootActivity as? StartActivity)?.start()
    }


    override fun onDestroy() {
        super.onDestroy()
        Utils.hideKeyBoard(requireActivity())
    }

    // Re-enabling lets the user retry after a failed form or social login.
    override fun onError(throwable: Throwable?) {
        super.onError(throwable)
        btLogin?.isEnabled = true
    }
}
