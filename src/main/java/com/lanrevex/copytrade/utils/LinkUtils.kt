package com.lanrevex.copytrade.utils

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.lanrevex.copytrade.R

/**
 * Opens this app's store page in the store app, or in the browser when there is no store app.
 */
fun goToMarket(context: Context) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
    } catch (e: ActivityNotFoundException) {
        Utils.startBrowser("https://play.google.com/store/apps/details?id=${context.packageName}")
    }
}

fun Context.openTelegramBot() {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConstant.URL_TELEGRAM_BOT_INDIA_CASH)))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this, R.string.error_link_no_app, Toast.LENGTH_SHORT).show()
    }
}

/**
 * An intent that picks one openable file of the given mime types. Picking a file needs no
 * permission, so the request code is not used here; the caller starts the intent with it.
 */
@Suppress("UNUSED_PARAMETER")
fun FragmentActivity.getFileIntent(code: Int, mimeTypes: Array<String>): Intent =
    Intent(Intent.ACTION_GET_CONTENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
        if (mimeTypes.size > 1) putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
    }

fun Context.copyToBuffer(text: CharSequence) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
}

/**
 * Copies the text and tells the user so.
 */
fun Fragment.copyBuffer(text: String) {
    requireContext().copyToBuffer(text)
    showSnapMessage(view, getString(R.string.text_copied))
}
