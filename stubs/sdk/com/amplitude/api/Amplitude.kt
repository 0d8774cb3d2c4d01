// Stand-in for the Amplitude SDK (not reachable here): only the members this app calls. Nothing
// is sent.
package com.amplitude.api

import android.app.Application
import android.content.Context
import org.json.JSONObject

class AmplitudeClient internal constructor() {
    var userId: String? = null

    /**
     * The API key is ignored here; the real client is set up with it.
     */
    fun initialize(context: Context, apiKey: String): AmplitudeClient = this

    fun enableForegroundTracking(app: Application): AmplitudeClient = this

    fun useAdvertisingIdForDeviceId(): AmplitudeClient = this

    fun logEvent(eventType: String, eventProperties: JSONObject?) {}
}

object Amplitude {
    private val instance = AmplitudeClient()

    @JvmStatic
    fun getInstance(): AmplitudeClient = instance
}
