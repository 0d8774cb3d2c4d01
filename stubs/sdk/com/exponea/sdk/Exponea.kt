// Stand-in for the Exponea (Bloomreach) SDK (not reachable here): only the members this app calls.
// Nothing is sent, and no push is shown by it: every message is left to the app.
package com.exponea.sdk

import android.app.NotificationManager
import android.content.Context
import com.exponea.sdk.models.CustomerIds
import com.exponea.sdk.models.ExponeaConfiguration
import com.exponea.sdk.models.PropertiesList
import com.exponea.sdk.util.Logger

object Exponea {
    var loggerLevel: Logger.Level = Logger.Level.INFO

    /**
     * The configuration is ignored here; the real SDK starts tracking with it.
     */
    fun init(context: Context, configuration: ExponeaConfiguration) {}

    fun identifyCustomer(customerIds: CustomerIds, properties: PropertiesList) {}

    fun trackEvent(properties: PropertiesList, eventType: String?) {}

    /** Returns whether the SDK handled (showed) the message itself: never here. */
    fun handleRemoteMessage(applicationContext: Context, messageData: Map<String, String>?, manager: NotificationManager): Boolean = false
}
