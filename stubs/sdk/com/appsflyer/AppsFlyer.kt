// Stand-in for the AppsFlyer SDK (not reachable here): only the members this app calls. Nothing
// is sent; with no attribution service every install is organic, and the AppsFlyer id is a random
// UUID kept for this install.
package com.appsflyer

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

object AFInAppEventType {
    const val CONTENT_VIEW = "af_content_view"
    const val INITIATED_CHECKOUT = "af_initiated_checkout"
}

object AFInAppEventParameterName {
    const val CONTENT_ID = "af_content_id"
    const val CONTENT_TYPE = "af_content_type"
    const val CURRENCY = "af_currency"
    const val RECEIPT_ID = "af_receipt_id"
    const val REVENUE = "af_revenue"
}

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?)
    fun onConversionDataFail(errorMessage: String?)
    fun onAppOpenAttribution(conversionData: MutableMap<String, String>?)
    fun onAttributionFailure(errorMessage: String?)
}

class AppsFlyerLib private constructor() {
    private var listener: AppsFlyerConversionListener? = null

    /**
     * The dev key is ignored here, where the real SDK ties the install to it; only the listener is
     * kept.
     */
    fun init(devKey: String, conversionListener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        listener = conversionListener
        return this
    }

    /** Reports the organic conversion data to the listener given to init, on the main thread. */
    fun start(context: Context, devKey: String?) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val firstLaunch = !prefs.getBoolean("launched", false)
        prefs.edit().putBoolean("launched", true).apply()
        val cb = listener ?: return
        Handler(Looper.getMainLooper()).post {
            cb.onConversionDataSuccess(mutableMapOf("af_status" to "Organic", "is_first_launch" to firstLaunch))
        }
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {}

    fun getAppsFlyerUID(context: Context): String? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString("uid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("uid", it).apply()
        }
    }

    /**
     * The token is dropped here; the real SDK passes it on for uninstall measurement.
     */
    fun updateServerUninstallToken(context: Context, token: String?) {}

    companion object {
        private const val PREFS = "stand_in_appsflyer"
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
