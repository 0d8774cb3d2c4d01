/*
 * Sends one event to Firebase Analytics and AppsFlyer, or to Amplitude alone, and sets the
 * Amplitude user id. Firebase receives only firebaseEventParameters, while AppsFlyer receives the
 * raw map with the profile's user id and a fixed version code added.
 */
package com.lanrevex.copytrade.utils

import android.os.Bundle
import com.amplitude.api.Amplitude
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.data.pref.Pref
import org.json.JSONObject

class AnalyticsUtils {
    companion object {

        fun trackCommonEvent(
            eventName: String,
            rawParams: Map<String, Any>?,
            firebaseEventName: String? = null,
            firebaseEventParameters: Bundle? = null
        ) {
            // A null rawParams gives an empty map with nothing injected. The user id and version
            // code are therefore added only when the caller passes a map.
            val params = rawParams?.let { injectCommonParams(rawParams) } ?: emptyMap()
            App.mFirebaseAnalytics.logEvent(firebaseEventName ?: eventName, firebaseEventParameters)
            App.appsFlyer.logEvent(App.context, eventName, params)
        }

        fun trackAmplitudeEvent(eventName: String, params: JSONObject?) {
            Amplitude.getInstance().logEvent(eventName, params)
        }

        fun setUserId(userId: String?) {
            Amplitude.getInstance().userId = userId
        }

        private fun injectCommonParams(rawParams: Map<String, Any>): Map<String, Any> {
            return rawParams.toMutableMap().also {
                Pref.userProfile()?.id?.let { userId ->
                    it["af_customer_user_id"] = userId
                }
                // Written after the caller's entries, so 113 overrides any version_code the caller
                // supplied.
                it[AFConstant.APP_VERSION_CODE] = 113
            }
        }

    }
}
