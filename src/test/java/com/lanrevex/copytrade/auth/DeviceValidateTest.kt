/*
 * Drives the new-device sign-in check from a stored account. The private extensions type the
 * credentials, submit codes, and ask for a new code through the confirmation dialog. The
 * assertions read both the screen and the stub server's state. One test empties the server's
 * pending sign-ins to see its refusal message on screen. The other walks through leaving the
 * check, empty and wrong codes, the one-minute resend limit, the renewed code and the owner of the
 * final token.
 */
package com.lanrevex.copytrade.auth

import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.authentication.devicevalidate.DeviceValidateFragment
import com.lanrevex.copytrade.screens.authentication.login.SignInFragment
import com.lanrevex.copytrade.screens.dialogs.DeviceValidateResendCodeDialog
import com.lanrevex.copytrade.screens.dialogs.DeviceValidateResendWaitDialog
import com.lanrevex.copytrade.screens.perfomance.MainCopierFragment
import com.lanrevex.copytrade.find
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.shows
import com.lanrevex.copytrade.wait
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 5: a sign-in from a new device asks for the e-mailed code. */
@RunWith(RobolectricTestRunner::class)
class DeviceValidateTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /**
     * Returns only once the code screen shows a non-empty e-mail, so callers can read the device
     * check straight away.
     */
    private fun StartActivity.signInAsBob() {
        requireViewById<EditText>(R.id.etLogin).setText("bob@example.com")
        requireViewById<EditText>(R.id.etPassword).setText("bob-pass1")
        requireViewById<Button>(R.id.btLogin).performClick()
        host.await { findViewById<TextView>(R.id.tvUserEmail)?.text?.isNotEmpty() == true }
    }

    /**
     * Gives the error of the code field's layout as text, or null when none is set, which is why
     * callers test for non-empty before comparing.
     */
    private fun StartActivity.codeError() = requireViewById<TextInputLayout>(R.id.tlDeviceValidate).error?.toString()

    /**
     * Empty text goes through too, and idle alone is enough before reading the empty-code error,
     * which the test reads without awaiting any server reply.
     */
    private fun StartActivity.submit(code: String) {
        requireViewById<EditText>(R.id.etDeviceValidate).setText(code)
        requireViewById<Button>(R.id.btnSubmit).performClick()
        host.idle()
    }

    /**
     * Two clicks are needed: the screen's button opens DeviceValidateResendCodeDialog, and the
     * dialog's own button with the same id sends the request. The !! fails the step when the
     * dialog did not appear.
     */
    private fun StartActivity.requestNewCode() {
        requireViewById<Button>(R.id.btnRequestNewCode).performClick()
        host.idle()
        val dialog = find(DeviceValidateResendCodeDialog::class.java)!!
        dialog.requireView().requireViewById<Button>(R.id.btnRequestNewCode).performClick()
    }

    @Test
    fun aRefusedNewCodeShowsTheServersMessage() {
        // Set before start, so the app opens sign-in instead of the anonymous master rating.
        Pref.hasAccount = true
        val activity = host.start()
        host.await { activity.shows(SignInFragment::class.java) }
        activity.signInAsBob()
        // The server no longer holds the sign-in: it refuses with its own message, read twice by the app.
        host.server.state.pendingAuth.clear()
        activity.requestNewCode()
        host.wait(500) // the message slides in
        val texts = AppHost.visibleTexts(activity.window.decorView)
        assertTrue(texts.toString(), "No sign-in is waiting for a device code" in texts)
    }

    @Test
    fun newDeviceIsAskedForTheCodeWhichCanBeRenewedAndSignsIn() {
        Pref.hasAccount = true
        val activity = host.start()
        host.await { activity.shows(SignInFragment::class.java) }
        val bob = host.server.state.userByEmail("bob@example.com")!!

        // Leaving the check signs out: sign-in shows again.
        activity.signInAsBob()
        assertTrue(AppHost.shownFragments(activity).toString(), activity.shows(DeviceValidateFragment::class.java))
        // The navigation button has no id, so it is found as the toolbar's ImageButton whose
        // drawable is the very navigationIcon object, compared by identity.
        val toolbar = activity.requireViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>()
            .first { it.drawable === toolbar.navigationIcon }.performClick()
        host.await { activity.shows(SignInFragment::class.java) }
        assertTrue(AppHost.shownFragments(activity).toString(), activity.shows(SignInFragment::class.java))
        assertEquals("", Pref.token)

        activity.signInAsBob()
        assertEquals(activity.getString(R.string.device_validate_title, "Bob"), activity.requireViewById<TextView>(R.id.tvHeader).text.toString())
        assertEquals("bob@example.com", activity.requireViewById<TextView>(R.id.tvUserEmail).text.toString())

        activity.submit("")
        assertEquals(activity.getString(R.string.device_validate_error_empty_code), activity.codeError())
        activity.submit("000000")
        host.await { activity.codeError()?.isNotEmpty() == true }
        assertEquals("Wrong code", activity.codeError())

        // A new code is refused within a minute of the last one, then sent.
        activity.requestNewCode()
        host.await { activity.find(DeviceValidateResendWaitDialog::class.java) != null }
        val wait = activity.find(DeviceValidateResendWaitDialog::class.java)!!
        assertTrue(wait.requireView().requireViewById<TextView>(R.id.tvTitle).text.startsWith("You can ask for a new code in"))
        wait.dismiss()
        // Moves codeSentAt of every pending sign-in 61 back, just past the one-minute limit, so
        // the next request is accepted without a real wait.
        host.server.state.pendingAuth.values.forEach { it.codeSentAt -= 61 }
        // The old code is kept to prove that a renewed code replaces it and is then rejected as
        // wrong.
        val oldCode = bob.deviceCode
        activity.requestNewCode()
        host.await { bob.deviceCode != oldCode }
        assertNotEquals(oldCode, bob.deviceCode)

        activity.submit(oldCode)
        host.await { activity.codeError()?.isNotEmpty() == true }
        assertEquals("Wrong code", activity.codeError())
        activity.submit(bob.deviceCode)
        host.await { activity.shows(MainCopierFragment::class.java) }
        assertTrue(AppHost.shownFragments(activity).toString(), activity.shows(MainCopierFragment::class.java))
        // The token saved in Pref must map to Bob's id in the server's token table, so the session
        // the app stores is the one the server issued.
        assertEquals(bob.id, host.server.state.tokens[Pref.token])
    }
}
