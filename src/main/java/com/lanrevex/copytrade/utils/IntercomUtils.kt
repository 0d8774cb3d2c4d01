/*
 * Wraps the Intercom SDK for support chat. init sets up the SDK with the app's keys, loginUser and
 * logoutUser swap the Intercom identity, and startChat opens the Messages space. Every method
 * first checks AppConstant.IS_INTERCOM_ENABLED and does nothing when it is false. Errors are
 * caught as Throwable, logged under TAG and reported through AnalyticsUtils as an
 * intercom_chat_error event that names the function, so no SDK exception reaches callers. The
 * other methods go through Intercom.client() and so rely on the SDK that init set up.
 */
package com.lanrevex.copytrade.utils

import android.app.Application
import android.util.Log
import com.lanrevex.copytrade.model.UserProfile
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.IntercomError
import io.intercom.android.sdk.IntercomSpace
import io.intercom.android.sdk.IntercomStatusCallback
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration

object IntercomUtils {
    const val TAG = "IntercomChat"
    fun init(application: Application) {
        if (!AppConstant.IS_INTERCOM_ENABLED) return
        try {
            Intercom.initialize(
                application,
                AppConstant.INTERCOM_API_KEY,
                AppConstant.INTERCOM_APP_ID
            )
            Intercom.setLogLevel(2)
            Log.i(TAG, "init success")
        } catch (e: Throwable) {
            AnalyticsUtils.trackCommonEvent(
                "intercom_chat_error",
                hashMapOf("message" to e.message.toString(), "function" to "init")
            )
            Log.e(TAG, "init error: $e")
        }
    }

    fun loginUser(profile: UserProfile?) {
        if (!AppConstant.IS_INTERCOM_ENABLED) return
        try {
            // Any current Intercom user is logged out first, so switching accounts never keeps the
            // previous identity. A null profile or an empty hash then falls back to an anonymous
            // session.
            Intercom.client().logout()
            if (profile == null || profile.intercomAndroidUserHash.isEmpty()) {
                Intercom.client().loginUnidentifiedUser()
                return
            }
            // Map app language codes to the ones passed to Intercom
            var langCode: String? = profile.mobileLanguage
            // For example, mobileLanguage "zh" becomes "zh-cn" and "pk" becomes "ur". Any other
            // code, null included, passes through unchanged.
            if (langCode == "zh") langCode = "zh-cn"
            else if (langCode == "pk") langCode = "ur"

            val userAttributes = UserAttributes.Builder()
                .withName("${profile.firstName} ${profile.lastName}")
                .withEmail(profile.email)
                .withUserId(profile.id.toString())
                .withPhone(profile.phone)
                .withLanguageOverride(langCode)
                .build()

            // The hash is set before loginIdentifiedUser so that the identified login carries it.
            // An empty hash never gets this far, because it returned above.
            Intercom.client().setUserHash(profile.intercomAndroidUserHash)
            val registration = Registration.create()
                .withUserId(profile.id.toString())
                .withUserAttributes(userAttributes)

            // Login is asynchronous, so its failures arrive in onFailure, not in the catch block
            // below. That block only sees exceptions thrown while the call is being made.
            Intercom.client().loginIdentifiedUser(
                registration,
                object : IntercomStatusCallback {
                    override fun onSuccess() {
                        Log.i(TAG, "success login")
                    }

                    override fun onFailure(intercomError: IntercomError) {
                        AnalyticsUtils.trackCommonEvent(
                            "intercom_chat_error",
                            hashMapOf(
                                "message" to intercomError.toString(),
                                "function" to "loginUser"
                            )
                        )
                        Log.e(TAG, "failure login $intercomError")
                    }
                })
        } catch (e: Throwable) {
            AnalyticsUtils.trackCommonEvent(
                "intercom_chat_error",
                hashMapOf("message" to e.message.toString(), "function" to "loginUser")
            )
            Log.e(TAG, "loginUser error: $e")
        }
    }

    fun logoutUser() {
        if (!AppConstant.IS_INTERCOM_ENABLED) return
        try {
            // After the identified session ends, an unidentified login follows at once, so chat
            // stays available anonymously.
            Intercom.client().logout()
            Intercom.client().loginUnidentifiedUser()
            Log.i(TAG, "success logout")
        } catch (e: Throwable) {
            AnalyticsUtils.trackCommonEvent(
                "intercom_chat_error",
                hashMapOf("message" to e.message.toString(), "function" to "logoutUser")
            )
            Log.e(TAG, "logoutUser error: $e")
        }
    }

    /**
     * Returns true once the Messages space has been presented. It returns false when Intercom is
     * disabled or present throws.
     */
    fun startChat(): Boolean {
        if (!AppConstant.IS_INTERCOM_ENABLED) return false
        try {
            Intercom.client().present(IntercomSpace.Messages)
            Log.i(TAG, "chat start success")
            return true
        } catch (e: Throwable) {
            AnalyticsUtils.trackCommonEvent(
                "intercom_chat_error",
                hashMapOf("message" to e.message.toString(), "function" to "startChat")
            )
            Log.e(TAG, "start chat error: $e")
            return false
        }
    }
}
