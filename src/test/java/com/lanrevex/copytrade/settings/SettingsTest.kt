/*
 * Tests the settings activity opened from the drawer: profile and linked social accounts, the
 * phone change sheet, avatar upload, language change, and the update and logout rows. Outside
 * logins and the image chooser are caught in Robolectric's record of started-for-result
 * activities, and the test hands each one its answer with receiveResult. The fake server's state
 * is then read directly, while await polls until the screen reflects the server's answer.
 * openSettings combines the signed-in start with the drawer step, and results meant for
 * StartActivity are passed on by hand.
 */
package com.lanrevex.copytrade.settings

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lanrevex.copytrade.screens.dialogs.ChangeEditTextDialog
import com.lanrevex.copytrade.utils.AppConstant
import com.lanrevex.copytrade.utils.LocalizationUtils
import org.robolectric.RuntimeEnvironment
import java.io.File
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.di.DataManager
import org.kodein.di.direct
import org.kodein.di.generic.instance
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.data.pref.Pref
import com.lanrevex.copytrade.data.pref.PreferenceHelper
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun profileShowsAndGoogleAndFacebookLinkAndUnlink() {
        val start = host.startAs("alice@example.com")
        // openFromDrawer already waits for the name to load; the extra idle settles any remaining
        // posted work before views are read.
        val settings = host.openFromDrawer(start, R.id.menu_settings) as SettingsActivity
        host.idle()
        assertEquals("Alice Example", settings.findViewById<TextView>(R.id.tvName)!!.text.toString())
        assertEquals("alice@example.com", settings.findViewById<TextView>(R.id.tvEmail)!!.text.toString())
        val google = settings.findViewById<TextView>(R.id.tvGoogleEmail)!!
        val facebook = settings.findViewById<TextView>(R.id.tvFacebookEmail)!!
        // The seeded user starts with Google linked and Facebook unlinked, which the two link
        // flows below rely on.
        assertEquals(View.VISIBLE, google.visibility)
        assertEquals(View.GONE, facebook.visibility)

        // Facebook: the login stand-in answers with a token, the server links it.
        settings.findViewById<View>(R.id.flFacebookInfoAccount)!!.performClick()
        // The login activity is answered with RESULT_OK and an access token under the login SDK's
        // extra key.
        val fbLogin = shadowOf(settings).nextStartedActivityForResult
        shadowOf(settings).receiveResult(fbLogin.intent, Activity.RESULT_OK,
            Intent().putExtra(com.facebook.login.LoginManager.EXTRA_ACCESS_TOKEN, "fb-alice"))
        // The record is fetched once and reused; the later checks expect the server to change this
        // same object.
        val alice = host.server.state.userByEmail("alice@example.com")!!
        // The UI is awaited first so the server's reply has been handled before its map is
        // checked.
        host.await { facebook.visibility == View.VISIBLE }
        assertEquals("fb-alice", alice.social["facebook"])
        assertEquals(View.VISIBLE, facebook.visibility)

        // Google: unlink through its profile screen, then link again through the sign-in stand-in.
        settings.findViewById<View>(R.id.flGoogleInfoAccount)!!.performClick()
        host.idle()
        settings.findViewById<View>(R.id.flUnlink)!!.performClick()
        host.await { google.visibility == View.GONE }
        assertTrue("google" !in alice.social)
        assertEquals(View.GONE, google.visibility)
        // With Google now unlinked, the same row starts sign-in for result, expected under request
        // code 1300.
        settings.findViewById<View>(R.id.flGoogleInfoAccount)!!.performClick()
        val signIn = shadowOf(settings).nextStartedActivityForResult
        assertEquals(1300, signIn.requestCode)
        // The result carries a new token, g-alice-2, so the check below can tell a fresh link from
        // the old one.
        shadowOf(settings).receiveResult(signIn.intent, Activity.RESULT_OK, Intent()
            .putExtra(GoogleSignIn.EXTRA_EMAIL, "alice@gmail.example").putExtra(GoogleSignIn.EXTRA_TOKEN, "g-alice-2"))
        host.await { google.visibility == View.VISIBLE }
        assertEquals("g-alice-2", alice.social["google"])
        assertEquals(View.VISIBLE, google.visibility)
    }

    /**
     * Returns both activities because some tests must hand SettingsActivity's result back to
     * StartActivity.
     */
    private fun openSettings(email: String): Pair<StartActivity, SettingsActivity> {
        val start = host.startAs(email)
        return start to host.openFromDrawer(start, R.id.menu_settings) as SettingsActivity
    }

    @Test
    fun phoneChangeRefusesAnInvalidNumberThenSavesAValidOne() {
        val (_, settings) = openSettings("alice@example.com")
        settings.findViewById<View>(R.id.flPhone)!!.performClick()
        host.idle()
        val sheet = settings.supportFragmentManager.fragments.filterIsInstance<ChangeEditTextDialog>().single()
        val dialog = sheet.requireView()
        val field = dialog.findViewById<EditText>(R.id.etField)!!
        // An input that is not a phone number is submitted. The server's phone must stay at its
        // seeded value and the sheet must stay added; the longer idle lets any request finish
        // first.
        field.setText("call me")
        dialog.findViewById<View>(R.id.btnDialogOk)!!.performClick()
        host.idle(40)
        val alice = host.server.state.userByEmail("alice@example.com")!!
        assertEquals("+62 812 555 0101", alice.phone)
        assertTrue(sheet.isAdded)
        field.setText("+62 811 000 2222")
        dialog.findViewById<View>(R.id.btnDialogOk)!!.performClick()
        // A valid number is saved on the server and shown in the row, and the sheet is dismissed.
        host.await { settings.findViewById<TextView>(R.id.tvPhoneNumber)!!.text.toString() == "+62 811 000 2222" }
        assertEquals("+62 811 000 2222", alice.phone)
        assertFalse(sheet.isAdded)
        assertEquals("+62 811 000 2222", settings.findViewById<TextView>(R.id.tvPhoneNumber)!!.text.toString())
    }

    @Test
    fun avatarUploadSendsTheImageWithItsType() {
        // Permissions are granted up front, so the fab tap is expected to start the chooser
        // directly, under request code 1100.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (_, settings) = openSettings("alice@example.com")
        settings.findViewById<View>(R.id.fab)!!.performClick()
        val chooser = shadowOf(settings).nextStartedActivityForResult
        assertEquals(1100, chooser.requestCode)
        val png = File(settings.cacheDir, "me.png")
        // A real 8x8 PNG is written, so the upload has actual bytes and a png extension for the
        // type lookup.
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        val alice = host.server.state.userByEmail("alice@example.com")!!
        host.await { alice.avatar != null }
        // The server must receive the whole file, with a byte count equal to the file length. The
        // type must be image/png, which comes from the extension mapping startAs registers.
        assertEquals(png.length().toInt(), alice.avatar?.size)
        assertEquals("image/png", alice.avatarType)
    }

    @Test
    fun languageChangeTellsTheServerAndStartRecreates() {
        val (start, settings) = openSettings("alice@example.com")
        settings.findViewById<View>(R.id.flLanguage)!!.performClick()
        host.idle()
        val rows = settings.findViewById<RecyclerView>(R.id.rcLanguage)!!
        // Rows appear only after binding, so waiting for more than one makes index 1 exist.
        host.await { rows.childCount > 1 }
        rows.getChildAt(1).findViewById<View>(R.id.flCard)!!.performClick()
        host.await { settings.isFinishing }
        // The server's language is expected to be the code of possibleLocales[1], the row just
        // tapped.
        assertEquals(LocalizationUtils.possibleLocales[1].codeLocal, host.server.state.userByEmail("alice@example.com")!!.language)
        assertTrue(settings.isFinishing)
        // The result intent carries 1003 under resultCode; once StartActivity receives it,
        // StartActivity is expected to recreate, so the old instance ends destroyed.
        assertEquals(1003, shadowOf(settings).resultIntent.getIntExtra("resultCode", 0))
        shadowOf(start).receiveResult(Intent(start, SettingsActivity::class.java), shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        host.idle()
        assertTrue(start.isDestroyed)
    }

    @Test
    fun updateOpensTheStoreAndLogoutEndsTheSession() {
        val start = host.startAs("alice@example.com")
        // A newer version is published (Splash reads this from Remote Config).
        AppConstant.LAST_VERSION_CODE = 200
        // The version is set before settings opens, so the screen sees it when it builds and
        // offers llNewVersion.
        val settings = host.openFromDrawer(start, R.id.menu_settings) as SettingsActivity
        settings.findViewById<View>(R.id.llNewVersion)!!.performClick()
        assertTrue(shadowOf(settings).nextStartedActivity.data.toString().startsWith("market://details"))
        settings.findViewById<View>(R.id.flLogout)!!.performClick()
        host.idle()
        assertTrue(settings.isFinishing)
        // The logout result is handed to StartActivity, and the test then waits until the stored
        // token is empty.
        shadowOf(start).receiveResult(Intent(start, SettingsActivity::class.java), shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        host.await { Pref.getToken().isEmpty() }
        assertEquals("", Pref.getToken())
    }
}
