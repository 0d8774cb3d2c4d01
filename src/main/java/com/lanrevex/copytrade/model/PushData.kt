/*
 * Models one push notification. newInstanceByBundle builds it from a message Bundle, reading
 * title, message, message id and sent time directly, and reading body2, redirect_to_screen and
 * clickAction from a JSON attributes string.
 */
package com.lanrevex.copytrade.model

import android.os.Bundle
import org.json.JSONObject

data class PushData(
    var pushId: Int?,
    val message_id: String?,
    val subject: String?,
    val body: String?,
    val body2: String?,
    val sent_time: Long?,
    val redirect_to_screen: String?,
    val clickAction: String?,
    val read: Boolean = false,
) {

    /**
     * The push is accepted only when both subject and body are non-null and non-empty.
     */
    fun isSupportedPush(): Boolean {
        return body.isNullOrEmpty().not() && subject.isNullOrEmpty().not()
    }

    // A missing or empty click action also means the push is not stored
    fun isDontSaveToDB(): Boolean {
        return clickAction == getDontSaveToDB() || clickAction.isNullOrEmpty()
    }

    companion object {
        private const val dontSaveToDB = "dontSaveToDB"

        fun getDontSaveToDB(): String {
            return dontSaveToDB
        }

        fun newInstanceByBundle(b: Bundle): PushData {
            val sPushDataAttribute = b.getString("attributes")
            // With no attributes string, body2, redirect_to_screen and clickAction stay null, so
            // isDontSaveToDB is true; a malformed string makes JSONObject throw.
            val pushDataAttribute = if (sPushDataAttribute != null) JSONObject(sPushDataAttribute) else null
            return PushData(
                pushId = null,
                message_id = b.getString("google.message_id"),
                subject = b.getString("title"),
                body = b.getString("message"),
                body2 = pushDataAttribute?.optString("body2"),
                sent_time = b.getLong("google.sent_time"),
                redirect_to_screen = pushDataAttribute?.optString("redirect_to_screen"),
                clickAction = pushDataAttribute?.optString("clickAction")
            )
        }
    }
}
