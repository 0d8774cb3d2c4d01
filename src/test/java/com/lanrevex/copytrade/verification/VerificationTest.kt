/*
 * Robolectric tests of document verification. A rejected user sees the reason, then tips, then the
 * document slots again. A full flow picks a document type, adds files by camera and by file
 * chooser, deletes one, submits with progress, and checks what the server recorded. allById finds
 * the shown slots and delete buttons in layout order, and slot indexes and file counts come from
 * it. addFile opens the picker activity for a slot, lets a callback act in it, then passes the
 * picker's result back to the starting activity. Camera and storage permissions are granted before
 * any picker opens.
 */
package com.lanrevex.copytrade.verification

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.AppHost
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.find
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.dialogs.VerificationHelpDialog
import com.lanrevex.copytrade.screens.verificationdocs.picker.preview.PhotoPreviewFragment
import com.lanrevex.copytrade.startSignedIn
import com.lanrevex.copytrade.tap
import com.lanrevex.copytrade.tapDrawer
import com.lanrevex.copytrade.screens.settings.SettingsActivity
import com.lanrevex.copytrade.screens.verificationdocs.VerificationFragment
import com.lanrevex.copytrade.await
import com.lanrevex.copytrade.settings.openFromDrawer
import com.lanrevex.copytrade.settings.startAs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Every shown view with this id under the root, in layout order. */
fun View.allById(id: Int): List<View> =
    (if (this.id == id && isShown) listOf(this) else emptyList()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allById(id) } } ?: emptyList())

/**
 * Both tests read the server's state after the screens act, to check what was actually recorded.
 */
@RunWith(RobolectricTestRunner::class)
class VerificationTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    // Opens settings from the drawer as the seeded user and taps the verification status row. It
    // returns once the fragment shows either upload slots or the failed container.
    private fun openVerification(): SettingsActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The cast fails if the drawer item opens some other activity.
        val settings = host.openFromDrawer(host.startAs("bob@example.com"), R.id.menu_settings) as SettingsActivity
        // The row ignores taps within a second of boot time; a device has been up longer.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // Only works after the two-second idle above; an earlier tap is ignored.
        settings.findViewById<View>(R.id.flVerificationStatus)!!.performClick()
        host.idle()
        // Checked before waiting: the tap must add the fragment during the idle alone.
        assertTrue(settings.supportFragmentManager.fragments.any { it is VerificationFragment })
        // Either outcome ends the wait, so the same helper serves a rejected user (failed
        // container) and one still to upload (slots).
        host.await { settings.window.decorView.allById(R.id.flFileUpload).isNotEmpty() ||
            settings.findViewById<View>(R.id.llFailedContainer)!!.visibility == View.VISIBLE }
        return settings
    }

    @Test
    fun rejectedShowsReasonThenTipsThenDocumentsAgain() {
        // The server state is changed before the screen opens, so its first load already sees the
        // rejection, the message and the instructions flag.
        host.server.state.userByEmail("bob@example.com")!!.verification = "rejected"
        host.server.state.documentSettings.addProperty("rejectedMessage", "The photo is blurred")
        host.server.state.documentSettings.addProperty("showRejectedInstructions", true)
        val settings = openVerification()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.llFailedContainer)!!.visibility)
        assertTrue(AppHost.visibleTexts(settings.window.decorView).contains("The photo is blurred"))
        // The failed, tips and documents containers appear one after another, each reached by the
        // button on the one before.
        settings.findViewById<View>(R.id.btnContinueTutorial)!!.performClick()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.llTipsContainer)!!.visibility)
        settings.findViewById<View>(R.id.btnResubmitDocuments)!!.performClick()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.flDocumentsContainer)!!.visibility)
        // The help icon in the settings header.
        host.tap(settings.window.decorView, R.id.ivVerificationHelp)
        assertTrue(settings.find(VerificationHelpDialog::class.java)?.isVisible == true)
    }

    /** Taps a file slot, lets [pick] choose in the document picker, and hands its result back as the system does. */
    private fun addFile(start: StartActivity, slot: Int, pick: (AppCompatActivity) -> Unit) {
        // Each filled slot shows one delete button, so the count growing past this value means the
        // picked file arrived.
        val filled = start.window.decorView.allById(R.id.btnFileDelete).size
        // The slot index counts shown upload slots in layout order across all sections.
        start.window.decorView.allById(R.id.flFileUpload)[slot].performClick()
        host.idle()
        // The picker is the activity started by the slot tap.
        val picker = host.launchNext() as AppCompatActivity
        pick(picker)
        // The picker's own intent, result code and result intent go back to the start activity, as
        // when the system finishes a picker started for a result.
        shadowOf(start).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        host.await { start.window.decorView.allById(R.id.btnFileDelete).size > filled }
    }

    // Takes a picture, waits for the preview fragment and confirms it. The picker's result is then
    // set for addFile to pass back.
    private fun camera(picker: AppCompatActivity) {
        host.tap(picker.window.decorView, R.id.takePictureButton)
        host.await { picker.find(PhotoPreviewFragment::class.java) != null }
        host.tap(picker.window.decorView, R.id.finishButton)
    }

    // A phone at least 360dp wide gets the file slots as a grid; narrower ones scroll them sideways.
    @Config(qualifiers = "w360dp-h640dp")
    @Test
    fun pickTypeAddFilesDeleteOneSubmitWithProgressThenHelp() {
        // Granted before the start because addFile opens pickers that need camera and storage
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A device knows these types; Robolectric's MimeTypeMap starts empty.
        listOf("jpg" to "image/jpeg", "pdf" to "application/pdf")
            .forEach { (ext, type) -> shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(ext, type) }
        // The verification item is tapped only after the drawer menu contains it.
        val start = host.startSignedIn("bob@example.com")
        host.await { start.requireViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.menu_verification) != null }
        host.tapDrawer(start, R.id.menu_verification)
        val root = start.window.decorView
        host.await { root.allById(R.id.flFileUpload).isNotEmpty() }
        // Before a type is chosen, the identity section shows its first type (passport) with its
        // tip, and the address section shows the bill.
        assertTrue(AppHost.visibleTexts(root).containsAll(listOf("1. Proof of identity", "Passport", "All four corners are visible", "2. Proof of address", "Bill")))

        // The identity section's dropdown: the second entry, ID card, has two sides.
        val type = (root.allById(R.id.ilDocumentType)[0] as TextInputLayout).editText as AutoCompleteTextView
        // Calls the dropdown's listener directly with position 1, which selects the second entry,
        // the ID card.
        type.onItemClickListener.onItemClick(ListView(start), View(start), 1, 1L)
        host.idle()
        // The filter keeps only slot labels. After the choice, "Photo page" is gone, the card's
        // two sides appear, and "Bill" remains, in layout order.
        assertEquals(listOf("Front side", "Back side", "Bill"),
            AppHost.visibleTexts(root).filter { it in setOf("Photo page", "Front side", "Back side", "Bill") })

        // Slot 0 is the card's front side, filled by a camera photo.
        addFile(start, 0, ::camera)
        // A file with a PDF header in the app's cache, so the chooser result points at a readable
        // .pdf mapped to application/pdf.
        val pdf = java.io.File(start.cacheDir, "back.pdf").apply { writeText("%PDF-1.4") }
        // Slot 1, the back side, is filled through the system chooser that the picker starts for a
        // result; its answer is a file URI.
        addFile(start, 1) { picker ->
            host.tap(picker.window.decorView, R.id.chooseFileButton)
            val chooser = shadowOf(picker).nextStartedActivityForResult
            shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
            host.idle()
        }
        // Two delete buttons mean two filled slots, and the PDF's file name is shown.
        assertEquals(2, root.allById(R.id.btnFileDelete).size)
        assertTrue(AppHost.visibleTexts(root).contains("back.pdf"))
        // The first delete button belongs to the front-side photo.
        root.allById(R.id.btnFileDelete)[0].performClick()
        host.idle()
        assertEquals(1, root.allById(R.id.btnFileDelete).size)
        // Submit stays disabled while a required file is missing.
        assertTrue(!start.requireViewById<View>(R.id.btnSubmit).isEnabled)
        // One PDF covers both sides; the bill is the last file missing.
        addFile(start, 2, ::camera)
        assertTrue(start.requireViewById<View>(R.id.btnSubmit).isEnabled)

        // The uploading container must show straight after the tap, before any wait.
        start.requireViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(start.requireViewById<View>(R.id.flUploadingContainer).isShown)
        host.await { start.requireViewById<View>(R.id.llPendingContainer).isShown }
        // The progress bar ends full once the upload is pending.
        assertEquals(100, start.requireViewById<ProgressBar>(R.id.pBar).progress)
        val bob = host.server.state.userByEmail("bob@example.com")!!
        assertEquals("pending", bob.verification)
        // Only the kept files are recorded, each under its slot with its document type; the
        // deleted front photo is absent.
        assertEquals(mapOf("id_back" to "id_card", "address_proof" to "utility_bill"), bob.documents)

        // Help is also reachable from the toolbar menu, not only from the settings header.
        start.requireViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_shop_help, 0)
        host.idle()
        assertTrue(start.find(VerificationHelpDialog::class.java)?.isVisible == true)
    }
}
