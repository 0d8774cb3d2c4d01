/*
 * Checks e-mail sign-in and the two social sign-ins. The e-mail test moves from local field checks
 * that keep the button off, to the server's wrong-password message, to a sign-in that works. The
 * social tests catch the activity started for a result and answer it with a prepared Intent
 * through Robolectric's shadow. They then check which server user the stored token belongs to.
 */
package com.lanrevex.copytrade.auth

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.authentication.login.SignInFragment
import com.lanrevex.copytrade.screens.perfomance.MainCopierFragment
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.openSignIn
import com.lanrevex.copytrade.shows
import com.lanrevex.copytrade.showsOnTop
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 3 and 4: sign in with e-mail and password, and with Google and Facebook. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /**
     * Only sets both fields. Callers read the button state right after, so the screen's validation
     * must run as the text changes.
     */
    private fun StartActivity.type(login: String, password: String) {
        requireViewById<EditText>(R.id.etLogin).setText(login)
        requireViewById<EditText>(R.id.etPassword).setText(password)
    }

    @Test
    fun signInWithEmailChecksFieldsShowsTheServersErrorAndSignsIn() {
        val activity = host.openSignIn()
        val button = activity.requireViewById<Button>(R.id.btLogin)

        // The screen's own check: an empty password, or a malformed e-mail, keeps the button off.
        activity.type("alice@example.com", "")
        assertFalse(button.isEnabled)
        activity.type("alice", "alice-pass1")
        assertFalse(button.isEnabled)
        // A malformed e-mail shows its error on the login layout, not on the password one.
        assertEquals(activity.getString(R.string.email_not_valid), activity.requireViewById<TextInputLayout>(R.id.tvLoginError).error.toString())

        activity.type("alice@example.com", "wrong-pass")
        assertTrue(button.isEnabled)
        button.performClick()
        // The server's refusal appears on the password field's layout, and the screen stays on
        // sign-in.
        host.await { activity.requireViewById<TextInputLayout>(R.id.tvPasswordError).error != null }
        assertEquals("Wrong e-mail or password", activity.requireViewById<TextInputLayout>(R.id.tvPasswordError).error.toString())
        assertTrue(activity.shows(SignInFragment::class.java))

        activity.type("alice@example.com", "alice-pass1")
        activity.requireViewById<Button>(R.id.btLogin).performClick()
        host.await { activity.shows(MainCopierFragment::class.java) }
        assertTrue(AppHost.shownFragments(activity).toString(), activity.shows(MainCopierFragment::class.java))
        assertEquals(host.server.state.userByEmail("alice@example.com")!!.id, host.server.state.tokens[Pref.token])
    }

    @Test
    fun signInWithGoogleThroughProcessToken() {
        val activity = host.openSignIn()
        activity.requireViewById<Button>(R.id.btGoogle).performClick()
        // The button starts an activity for a result, and the shadow hands back the last such
        // request so its intent can be checked and answered.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.intent.action)
        // Replying with the same request intent lets Robolectric match the result to its request
        // code; the e-mail and token go in as extras.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra(GoogleSignIn.EXTRA_EMAIL, "alice@gmail.example")
            .putExtra(GoogleSignIn.EXTRA_TOKEN, "google-token-alice"))
        host.await { activity.shows(MainCopierFragment::class.java) }
        assertTrue(AppHost.shownFragments(activity).toString(), activity.shows(MainCopierFragment::class.java))
        // The e-mail in the extra is not the account's, yet the session belongs to the existing
        // alice account, so the extra's e-mail does not decide the owner.
        assertEquals(host.server.state.userByEmail("alice@example.com")!!.id, host.server.state.tokens[Pref.token])
        // The Google grant is dropped once the server has checked the token.
        assertEquals(null, GoogleSignIn.getLastSignedInAccount(activity))
    }

    @Test
    fun signInWithFacebookMakesANewAccount() {
        val activity = host.openSignIn()
        activity.requireViewById<Button>(R.id.btFacebook).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginManager.ACTION_LOGIN, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-new"))
        host.await { activity.showsOnTop(MainCopierFragment::class.java) }
        // single fails if zero or several users carry the Facebook token, so exactly one account
        // was created for it.
        val user = host.server.state.users.single { it.social["facebook"] == "fb-token-new" }
        assertEquals(user.id, host.server.state.tokens[Pref.token])
        // The new account needs a deposit, which counts as a finished registration: the copier area shows.
        assertTrue(AppHost.shownFragments(activity).toString(), activity.showsOnTop(MainCopierFragment::class.java))
    }
}
