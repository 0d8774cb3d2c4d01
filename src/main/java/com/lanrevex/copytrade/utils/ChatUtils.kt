package com.lanrevex.copytrade.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.UserProfile

/**
 * Opens the support chat. When the chat is off or fails, an e-mail to support is offered instead,
 * carrying the user's id and e-mail (and the rating, when given).
 */
fun Activity.startChat(profile: UserProfile?, rating: Int? = null) {
    AnalyticsUtils.trackCommonEvent(AFConstant.SUPPORT_CHAT, null)
    if (IntercomUtils.startChat()) return

    val body = StringBuilder()
        .append("User id: ${profile?.id ?: ""}\n")
        .append("E-mail: ${profile?.email ?: ""}\n")
    rating?.let { body.append("Rating: $it\n") }
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${AppConstant.SUPPORT_EMAIL}"))
        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        .putExtra(Intent.EXTRA_TEXT, body.toString())
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this, R.string.error_link_no_app, Toast.LENGTH_SHORT).show()
    }
}

fun startChat(activity: Activity, profile: UserProfile?, rating: Int) {
    activity.startChat(profile, rating)
}
