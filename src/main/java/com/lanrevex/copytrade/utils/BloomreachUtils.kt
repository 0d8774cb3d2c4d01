/*
 * Wraps the Exponea SDK. init configures and starts it, choosing production or test credentials
 * from the API base URL. identifyCustomer attaches the user's email and app properties, then
 * reports the stored Firebase push token as a custom event.
 */
package com.lanrevex.copytrade.utils

import android.content.Context
import com.exponea.sdk.Exponea
import com.exponea.sdk.models.CustomerIds
import com.exponea.sdk.models.ExponeaConfiguration
import com.exponea.sdk.models.PropertiesList
import com.exponea.sdk.util.Logger
import com.lanrevex.copytrade.data.pref.Pref

object BloomreachUtils {
    fun identifyCustomer(email: String? = null, isLogged: Boolean? = false) {
        val ids = CustomerIds()
        email?.let { ids.withId("email", it) }
        // A null isLogged leaves the login property out rather than sending false. The version
        // code is a fixed value.
        val props = hashMapOf<String, Any>().apply {
            put("androidCopytradeVersionCode", 113)
            isLogged?.let { put("androidCopytradeIsLoggedIn", it) }
        }
        Exponea.identifyCustomer(ids, PropertiesList(props))

        // The token event is skipped until a Firebase token has been saved.
        if (Pref.firebaseToken.isNotEmpty()) {
            Exponea.trackEvent(properties = PropertiesList(hashMapOf<String,Any>().apply {
                put("copytrade_notification_id", Pref.firebaseToken)
            }), eventType = "Copytrade.SetCopytradeAndroidToken")
        }
    }

    fun init(context: Context) {
        if (!AppConstant.IS_BLOOMREACH_ENABLED) return

        val configuration = ExponeaConfiguration()

        Exponea.loggerLevel = Logger.Level.VERBOSE
        //production
        configuration.authorization = AppConstant.BLOOMREACH_AUTH_TOKEN
        configuration.projectToken = AppConstant.BLOOMREACH_PROJECT_TOKEN

        // The test credentials overwrite the production ones whenever the base URL contains stage,
        // so the production assignments above must run first.
        if (AppConstant.BASE_URL.contains("stage")) {
            //test
            configuration.authorization = AppConstant.BLOOMREACH_TEST_AUTH_TOKEN
            configuration.projectToken = AppConstant.BLOOMREACH_TEST_PROJECT_TOKEN
        }

        configuration.baseURL = "https://gnt-api.exponea.com"
        configuration.tokenTrackFrequency = ExponeaConfiguration.TokenFrequency.EVERY_LAUNCH
        configuration.pushIcon = IconProvider.companyPushIcon
        configuration.pushAccentColor = IconProvider.companyPushTint
        configuration.sessionTimeout = AppConstant.BLOOMREACH_SESSION_TIMEOUT

        Exponea.init(context, configuration)
    }
}
