/*
 * Helper actions for the local bank deposit form, each bound to a LocalNotifyView. The upload
 * lambdas build the proof part on the dispatcher of whatever scope invokes them and switch to Main
 * only to store the part and update the views. The photo variant first copies the picked image to
 * a file. The bank picker stores the chosen item's text in depositRequest only for a position
 * inside the adapter's range, and stores nothing with no adapter. It clears the bank field's error
 * in every case, even when nothing is stored.
 */
package com.lanrevex.copytrade.screens.payments.deposit.banks

import android.content.Intent
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.screens.base.BaseDialog
import com.lanrevex.copytrade.screens.dialogs.DepositPaymentProofReminderDialog
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.addToLinkAnalyticsInfo
import com.lanrevex.copytrade.utils.convertIntentToFile
import com.squareup.picasso.Picasso
import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Rounds the corners of the payment proof thumbnail by 8 dp.
 */
fun photoOutlineProvider(density: Float): ViewOutlineProvider = object : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // The outline follows the view's current size; the radius is in pixels, so 8 dp at density
        // 2.5 is 20 px.
        outline.setRoundRect(0, 0, view.width, view.height, 8 * density)
    }
}

/**
 * Photo picked from the gallery, or the camera thumbnail in the extras: copied to a file, then
 * handled as uploadPhotoFile does.
 */
fun uploadPhotoData(data: Intent, owner: LocalNotifyView): suspend CoroutineScope.() -> Unit = {
    uploadPhotoFile(data.convertIntentToFile(), owner).invoke(this)
}

/**
 * Makes the proof part sent with the deposit from the file and shows the thumbnail; a missing or
 * empty file brings the upload button back.
 */
fun uploadPhotoFile(file: File, owner: LocalNotifyView): suspend CoroutineScope.() -> Unit = {
    val part = if (file.isFile && file.length() > 0) MultipartBody.Part.createFormData(
        "paymentProof",
        URLEncoder.encode(file.name, "utf-8"),
        file.asRequestBody("image/*".toMediaTypeOrNull())
    ) else null
    withContext(Dispatchers.Main) {
        // A null part replaces any earlier proof; the part's file name was URL-encoded in UTF-8,
        // so 'proof 1.jpg' is sent as 'proof+1.jpg'.
        owner.file = part
        // The loader is hidden on both outcomes.
        owner.viewNotify.findViewById<ProgressBar>(R.id.pbLoader).visibility = View.GONE
        if (part != null) {
            // fit waits for the image view to be measured, then centerCrop fills it.
            Picasso.get().load(file).fit().centerCrop().into(owner.viewNotify.findViewById<ImageView>(R.id.ivPhotoPayment))
        } else {
            owner.viewNotify.findViewById<FrameLayout>(R.id.flImage).visibility = View.GONE
            owner.viewNotify.findViewById<MaterialButton>(R.id.btPaymentProof).visibility = View.VISIBLE
        }
    }
}

/**
 * Answers the payment proof reminder: upload opens the photo picker, skip sends the deposit.
 */
fun dialogCallback(owner: LocalNotifyView): BaseDialog.DialogCallback = object : BaseDialog.DialogCallback {
    // Any other result, null included, does nothing.
    override fun dialogResult(results: Any?) {
        when (results) {
            DepositPaymentProofReminderDialog.RESULT_UPLOAD -> owner.openPaymentProofSelector()
            DepositPaymentProofReminderDialog.RESULT_SKIP -> owner.submitDepositForm()
        }
    }
}

/**
 * Stores the sender bank at the picked position as "clientBank"; a position outside the list
 * (-1 for a bank not in it) keeps the stored one.
 */
fun bankSelectionAction(spinner: AutoCompleteTextView, owner: LocalNotifyView, view: View): (Int) -> Unit = { position ->
    spinner.adapter?.takeIf { position in 0 until it.count }?.getItem(position)?.let { bank ->
        owner.fragment.dataManager.depositRequest["clientBank"] = bank.toString()
    }
    view.findViewWithTag<TextInputLayout>("clientBank")?.error = null
}

/**
 * Clears the UPI id error as the user types.
 */
fun upiAccountWatcher(view: View): (Int, String) -> Unit =
    ClearErrorOnChange(view.findViewById(R.id.tlSenderAccount))

/**
 * The link passes through addToLinkAnalyticsInfo before Utils.startBrowser opens it.
 */
fun openUrl(url: String) = Utils.startBrowser(url.addToLinkAnalyticsInfo())
