/*
 * Names the preference file and every key read or written by Pref. Changing a string value here
 * makes existing installs lose the data stored under the old key. Changing a constant name alone
 * has no such effect.
 */
package com.lanrevex.copytrade.data.pref

object PreferenceHelper {

        const val SP_PREFERENCES_USER = "sp_user_data"
        /**
         * Used as a key inside the SP_PREFERENCES_USER file by preferredLocale(), not as a file
         * name.
         */
        const val SP_PREFERENCES_LOCALE = "preffered_locale"

        const val SP_USERNAME = "username"
        const val SP_TOKEN = "token"
        const val SP_DEVICE_COUNTRY = "device_country"
        const val SP_START_DEVICE_COUNTRY = "start_device_country"
        const val SP_REF_ID = "ref_id"
        const val SP_LAST_VERSION = "last_version"
        /**
         * The stored key string is what counts on disk, so it must stay the same even though it
         * differs from the constant name.
         */
        const val SP_SHOW_VERSION_NEWS = "last_version_new"
        const val SP_FIREBASE_TOKEN = "firebaseToken"
        const val SP_HAS_ACCOUNT = "hasAccount"
        const val SP_SHOW_ONBOARDING = "show_onboarding"

        const val SP_CPA_IS_CLICK_SENT = "is_click_sent"

        const val SP_LAST_AUTH_REQUEST_ID = "last_auth_request_id"

        const val SP_USER_PROFILE = "userProfile"

        const val LAUNCHCOUNT = "launch_count"
        const val RATEUSLATER = "rateUsLater"
        const val SUBSCRIPTION_START_SCREEN = "subscription_start_screen"
        const val SUBSCRIPTION_START_TAB = "subscription_start_tab"
        const val RATEUSDONTSHOW = "rateUsDontShow"

        const val DEEP_LINK_START_SCREEN = "deep_link_start_screen"

}
