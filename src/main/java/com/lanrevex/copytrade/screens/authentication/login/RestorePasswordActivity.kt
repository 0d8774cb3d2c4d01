/*
 * Lets the user set a new password with a code taken from the launching intent, and sends both
 * through RestorePresenter. The activity attaches itself as the presenter's view. It keeps the
 * submit button disabled until both password fields are filled and equal, and it blocks repeat
 * taps while a request is pending. The presenter reports back through onSuccess, which closes the
 * screen, or through onError, which re-enables the button and shows the error.
 */
package com.lanrevex.copytrade.screens.authentication.login

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.LocalizationUtils
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.onChange
import com.lanrevex.copytrade.utils.showErrorForFields
import com.lanrevex.copytrade.utils.showSnapMessage

import kotlinx.android.synthetic.main.fragment_restore_password.*

class RestorePasswordActivity : AppCompatActivity(), RestorePresenter.RestoreView {

    private val presenter = RestorePresenter()
    private var code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_restore_password)
        AnalyticsUtils.trackCommonEvent(
            "af_content_view",
            hashMapOf(
                "af_content_type" to "restore_password",
                "af_content_id" to "new_password"
            )
        )
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.restore_password)
        appbar.outlineProvider = null
        // If the intent has no code extra, code stays empty and is still sent on submit.
        intent?.getStringExtra("code")?.let { code = it }

        presenter.onAttachPresenter(this)
        toolbar.setNavigationOnClickListener { finish() }
        rootLogIn.setOnClickListener { Utils.hideKeyBoard(this) }
        etNewPasswordRestore.onChange(this::checkField)
        etRepeatPasswordRestore.onChange(this::checkField)

        btnSubmiteRestore.setOnClickListener {
            // The button is made non-clickable before submitting so a second tap cannot send
            // another request; onError makes it clickable again.
            btnSubmiteRestore.isClickable = false
            presenter.submit(code, etNewPasswordRestore.text.toString())
        }
        // The button starts non-clickable, and only checkField can enable it once both fields
        // match.
        btnSubmiteRestore.isClickable = false
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocalizationUtils.getContextWrapper(newBase))
    }

    override fun onSuccess() {
        finish()
    }

    override fun onError(throwable: Throwable) {
        btnSubmiteRestore.isClickable = true
        // When the message is noInternet, a connection message is also shown; showErrorForFields
        // runs for every error either way.
        if (throwable!!.message == "noInternet") rootLogIn?.let {
            showSnapMessage(
                it, resources.getString(R.string.internet_connection_problem)
            )
        }
        showErrorForFields(rootLogIn, throwable)
    }

    // Runs on each text change of either field, branching on the view id it is given. For example,
    // typing abc in the new field while the repeat field is empty takes the else branch and
    // enables the button, and then the empty check at the end disables it again. If the repeat
    // field holds abd instead, the mismatch error is set and the button stays disabled.
    fun checkField(id: Int, s: String) {
        when (id) {

            R.id.etNewPasswordRestore -> {
                if (!etRepeatPasswordRestore.text.isNullOrEmpty() && etRepeatPasswordRestore.text.toString() != etNewPasswordRestore.text.toString()) {
                    tlRepeatPasswordRestore.error = getString(R.string.password_do_not_match)
                    btnIsEnable(false)
                    tvNewPasswordRestore.error = ""
                } else {
                    tlRepeatPasswordRestore.error = ""
                    btnIsEnable(true)
                }
            }

            R.id.etRepeatPasswordRestore -> {
                //check if new password != repeat password
                if (etRepeatPasswordRestore.text.toString() != etNewPasswordRestore.text.toString()) {
                    tlRepeatPasswordRestore.error = getString(R.string.password_do_not_match)
                    btnIsEnable(false)
                } else {
                    tlRepeatPasswordRestore.error = ""
                    btnIsEnable(true)
                }
            }
        }
        if (//check if repeat password is empty
            etRepeatPasswordRestore.text.isNullOrEmpty() ||//check if new password is empty
            etNewPasswordRestore.text.isNullOrEmpty()
        ) {
            btnIsEnable(false)
        }
    }

    private fun btnIsEnable(isEnable: Boolean) {
        btnSubmiteRestore.background = ContextCompat.getDrawable(
            this, if (isEnable) R.drawable.background_btn_enable_green
            else R.drawable.background_btn_disable_green
        )
        btnSubmiteRestore.isClickable = isEnable
    }
}
