/*
 * Covers the password-reset e-mail, the e-mail verification sent again for an unconfirmed account,
 * and the reset link that opens RestorePasswordActivity. Each step acts on the screen and then
 * checks the stub server's user record (restore code, e-mail code, password) to see what the app
 * asked for. dialogTitle reads the title of the MainDialog that the app shows after each request.
 */
package com.lanrevex.copytrade.auth

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.authentication.login.ForgotPasswordFragment
import com.lanrevex.copytrade.screens.authentication.login.RestorePasswordActivity
import com.lanrevex.copytrade.screens.authentication.login.SignInFragment
import com.lanrevex.copytrade.screens.dialogs.MainDialog
import com.lanrevex.copytrade.find
import com.lanrevex.copytrade.alice
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.openLink
import com.lanrevex.copytrade.openSignIn
import com.lanrevex.copytrade.shows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 6 and 7: the reset e-mail, the e-mail verification sent again, and the new password. */
@RunWith(RobolectricTestRunner::class)
class PasswordTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /**
     * Waits until a MainDialog has a view, then returns its title text, or null if the dialog or
     * the title is missing.
     */
    private fun StartActivity.dialogTitle(): String? {
        host.await { find(MainDialog::class.java)?.view != null }
        return find(MainDialog::class.java)?.requireView()?.requireViewById<TextView>(R.id.tvDialogTitle)?.text?.toString()
    }

    @Test
    fun forgottenPasswordSendsTheResetMailAndUnconfirmedEmailGetsANewVerification() {
        val activity = host.openSignIn()
        activity.requireViewById<TextView>(R.id.tvForgotPass).performClick()
        host.await { activity.shows(ForgotPasswordFragment::class.java) }
        activity.requireViewById<EditText>(R.id.etEmailRestore).setText("alice@example.com")
        activity.requireViewById<Button>(R.id.btnRestorePassword).performClick()
        // The request counts as sent only if the dialog says so and the server now holds a restore
        // code for the account.
        assertEquals(activity.getString(R.string.Password_restoration_sent), activity.dialogTitle())
        assertNotNull(host.server.state.userByEmail("alice@example.com")!!.restoreCode)

        // Back on sign-in, an account whose e-mail is not confirmed is sent to the verification.
        activity.onNavigateAction(R.id.menu_sign_in)
        host.await { activity.shows(SignInFragment::class.java) }
        activity.requireViewById<EditText>(R.id.etLogin).setText("carol@example.com")
        activity.requireViewById<EditText>(R.id.etPassword).setText("carol-pass1")
        activity.requireViewById<Button>(R.id.btLogin).performClick()
        // An account with an unconfirmed e-mail lands on ForgotPasswordFragment used for
        // verification. Its button reads the verify title, and the e-mail field is filled in from
        // the login.
        host.await { activity.shows(ForgotPasswordFragment::class.java) }
        assertEquals(activity.getString(R.string.title_verify_your_email), activity.requireViewById<Button>(R.id.btnRestorePassword).text.toString())
        assertEquals("carol@example.com", activity.requireViewById<EditText>(R.id.etEmailRestore).text.toString())
        activity.requireViewById<Button>(R.id.btnRestorePassword).performClick()
        assertEquals(activity.getString(R.string.verify_your_email_title), activity.dialogTitle())
        assertNotEquals("735091", host.server.state.userByEmail("carol@example.com")!!.emailCode)
    }

    @Test
    fun restoreLinkOpensRestorePasswordWhichSetsTheNewPassword() {
        Pref.hasAccount = true
        val alice = host.alice
        // The restore code is set on the server's user directly, so the link below carries a code
        // the server knows.
        alice.restoreCode = "R12345"
        // The e-mailed link starts the app.
        val activity = host.openLink("https://links.example/password-restore/R12345")
        // The link opens StartActivity first. launchNext gives the activity that was started next,
        // and the cast fails the test unless it is RestorePasswordActivity.
        val restore = host.launchNext() as RestorePasswordActivity
        assertNotNull(restore.requireViewById<Toolbar>(R.id.toolbar).navigationIcon)

        restore.requireViewById<EditText>(R.id.etNewPasswordRestore).setText("alice-new1")
        // A repeat that differs by one character sets the mismatch error and leaves the submit
        // view unclickable; the test reads isClickable, not isEnabled.
        restore.requireViewById<EditText>(R.id.etRepeatPasswordRestore).setText("alice-new")
        assertEquals(restore.getString(R.string.password_do_not_match), restore.requireViewById<TextInputLayout>(R.id.tlRepeatPasswordRestore).error.toString())
        assertFalse(restore.requireViewById<TextView>(R.id.btnSubmiteRestore).isClickable)
        restore.requireViewById<EditText>(R.id.etRepeatPasswordRestore).setText("alice-new1")
        assertTrue(restore.requireViewById<TextView>(R.id.btnSubmiteRestore).isClickable)
        restore.requireViewById<TextView>(R.id.btnSubmiteRestore).performClick()
        // Submitting finishes the restore activity. After that the server holds the new password,
        // and the StartActivity underneath shows sign-in.
        host.await { restore.isFinishing }
        assertTrue(restore.isFinishing)
        assertEquals("alice-new1", alice.password)
        assertTrue(activity.shows(SignInFragment::class.java))
    }
}
