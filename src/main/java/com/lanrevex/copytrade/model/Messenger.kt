/*
 * Builds an Intent that opens a channel in one of three messenger apps. getIntent joins the
 * per-type action and URI and pins the Intent to that app's package.
 */
package com.lanrevex.copytrade.model

import android.content.Intent
import android.net.Uri

data class Messenger(val type: Type, val channel: String) {

    fun getPackageName(): String = when(type) {
        Type.TELEGRAM -> "org.telegram.messenger"
        Type.WHATSAPP -> "com.whatsapp"
        Type.LINE -> "jp.naver.line.android"
    }

    fun getIntent(): Intent {
        val intent = Intent(getIntentAction(), getUri())
        // With the package set, no other app is offered, and starting the Intent can throw
        // ActivityNotFoundException when that app is absent.
        intent.setPackage(getPackageName())
        return intent
    }

    private fun getIntentAction() = when(type) {
        Type.TELEGRAM -> Intent.ACTION_VIEW
        Type.WHATSAPP -> Intent.ACTION_SENDTO
        Type.LINE -> Intent.ACTION_VIEW
    }

    private fun getUri() = when(type) {
        Type.TELEGRAM -> Uri.parse("tg://resolve?domain=$channel")
        Type.WHATSAPP -> Uri.parse("smsto:$channel")
        Type.LINE -> Uri.parse("line://ti/p/$channel")
    }

    enum class Type {
        TELEGRAM,
        WHATSAPP,
        LINE
    }

}
