// Stand-in for Firebase Cloud Messaging (not reachable here): only the members this app calls. No
// push arrives from anywhere; a message is built from a Bundle in the FCM wire form and handed to
// the service's callbacks by whoever calls them.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

/**
 * Keys as FCM delivers them: "from", "gcm.notification.title", "gcm.notification.body"; every other
 * key that does not start with "google." or "gcm." (and is not "from", "message_type" or
 * "collapse_key") is a data entry.
 */
class RemoteMessage(private val bundle: Bundle) {

    class Notification internal constructor(val title: String?, val body: String?)

    val from: String? get() = bundle.getString("from")

    val data: Map<String, String>
        get() = bundle.keySet()
            .filter { !it.startsWith("google.") && !it.startsWith("gcm.") && it !in setOf("from", "message_type", "collapse_key") }
            .mapNotNull { key -> bundle.get(key)?.let { key to it.toString() } }
            .toMap()

    val notification: Notification?
        get() {
            val title = bundle.getString("gcm.notification.title")
            val body = bundle.getString("gcm.notification.body")
            return if (title == null && body == null) null else Notification(title, body)
        }

    fun toIntent(): Intent = Intent().putExtras(bundle)
}
