/*
 * Holds user and app state in one private SharedPreferences file, named by
 * PreferenceHelper.SP_PREFERENCES_USER and fetched through App.context on every call, so
 * App.context must be set before any member is used. Getters return a fixed default when a key is
 * absent: an empty string, 0, false, or true for the two flags that default to showing something.
 * The profile and locale are kept as Gson JSON strings and parsed back on read. All writes go
 * through SharedPreferences editors committed with apply(). The Kotlin properties at the end only
 * forward to the get and set functions.
 */
package com.lanrevex.copytrade.data.pref

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.model.UserProfile
import com.lanrevex.copytrade.utils.UserLocale

object Pref {

        /**
         * Android keeps one SharedPreferences instance per file name, so fetching it anew in each
         * accessor does not reopen the file; MODE_PRIVATE keeps it readable only by this app.
         */
        private fun getPreference(): SharedPreferences {
            return App.context.getSharedPreferences(PreferenceHelper.SP_PREFERENCES_USER, Context.MODE_PRIVATE)
        }

        fun getUserName(): String {
            return getPreference().getString(
                PreferenceHelper.SP_USERNAME,
                ""
            ) ?: ""
        }

        fun getToken(): String {
            return getPreference().getString(
                PreferenceHelper.SP_TOKEN,
                ""
            ) ?: ""
        }

        fun getDevice_country(): String {
            return getPreference().getString(
                PreferenceHelper.SP_DEVICE_COUNTRY,
                ""
            ) ?: ""
        }

        fun getStart_device_country(): String {
            return getPreference().getString(
                PreferenceHelper.SP_START_DEVICE_COUNTRY,
                ""
            ) ?: ""
        }

        /**
         * A missing key reads as 0, so a fresh install reports zero launches.
         */
        fun getLaunchCount(): Int {
            return getPreference().getInt(
                PreferenceHelper.LAUNCHCOUNT,
                0
            )
        }

        /**
         * 0 stands for "never set", so callers cannot tell an unset time from a stored 0.
         */
        fun getRateUsLater(): Long {
            return getPreference().getLong(
                PreferenceHelper.RATEUSLATER,
                0
            )
        }

        fun getSubscriptionStartScreen(): Long {
            return getPreference().getLong(
                PreferenceHelper.SUBSCRIPTION_START_SCREEN,
                0
            )
        }

        fun setSubscriptionStartScreen(value: Long) {
            save(PreferenceHelper.SUBSCRIPTION_START_SCREEN, value)
        }

        fun getSubscriptionStartTab(): Long {
            return getPreference().getLong(
                PreferenceHelper.SUBSCRIPTION_START_TAB,
                0
            )
        }

        fun setSubscriptionStartTab(value: Long) {
            save(PreferenceHelper.SUBSCRIPTION_START_TAB, value)
        }

        /**
         * The accessor is spelled "Reta" while the key constant is RATEUSDONTSHOW; both refer to
         * the same stored flag.
         */
        fun getRetaUsDontShow(): Boolean {
            return getPreference().getBoolean(
                PreferenceHelper.RATEUSDONTSHOW,
                false
            )
        }

        fun getRef_id(): String {
            return getPreference().getString(
                PreferenceHelper.SP_REF_ID,
                ""
            ) ?: ""
        }

        fun setRef_id(value: String) {
            getPreference().edit().putString(PreferenceHelper.SP_REF_ID, value).apply()
        }

        fun getLast_version(): String {
            return getPreference().getString(
                PreferenceHelper.SP_LAST_VERSION,
                ""
            ) ?: ""
        }

        /**
         * Defaults to true, so the news flag counts as pending until something stores false.
         */
        fun getShowVersionNews(): Boolean {
            return getPreference().getBoolean(
                PreferenceHelper.SP_SHOW_VERSION_NEWS,
                true
            )
        }

        fun getFirebaseToken(): String {
            return getPreference().getString(
                PreferenceHelper.SP_FIREBASE_TOKEN,
                ""
            ) ?: ""
        }

        fun getHasAccount(): Boolean {
            return getPreference().getBoolean(
                PreferenceHelper.SP_HAS_ACCOUNT,
                false
            )
        }

        fun setHasAccount(value: Boolean) {
            save(PreferenceHelper.SP_HAS_ACCOUNT, value)
        }

        /**
         * Defaults to true, so a new install starts with onboarding enabled until false is saved.
         */
        fun getShowOnboarding(): Boolean {
            return getPreference().getBoolean(
                PreferenceHelper.SP_SHOW_ONBOARDING,
                true
            )
        }

        fun isClickSent(): Boolean {
            return getPreference().getBoolean(
                PreferenceHelper.SP_CPA_IS_CLICK_SENT,
                false
            )
        }

        fun getLastAuthRequestId(): String {
            return getPreference().getString(
                PreferenceHelper.SP_LAST_AUTH_REQUEST_ID,
                ""
            ) ?: ""
        }

        fun setLastAuthRequestId(value: String) {
            getPreference().edit().putString(
                PreferenceHelper.SP_LAST_AUTH_REQUEST_ID,
                value
            ).apply()
        }

        /**
         * A missing key yields "", which Gson parses to null, so an absent profile returns null
         * without throwing; malformed JSON throws, and the catch turns that into null as well.
         */
        fun userProfile(): UserProfile? {
            return try {
                Gson().fromJson(
                    getPreference().getString(
                        PreferenceHelper.SP_USER_PROFILE,
                        ""
                    ), UserProfile::class.java
                )
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Reads a key inside the user file, not a separate file; it follows the same
         * null-on-missing and null-on-bad-JSON rules as userProfile().
         */
        fun preferredLocale(): UserLocale? {
            return try {
                Gson().fromJson(
                    getPreference().getString(
                        PreferenceHelper.SP_PREFERENCES_LOCALE,
                        ""
                    ), UserLocale::class.java
                )
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Keeps only the part after "/app_deeplinks/" and strips slashes at both ends, e.g.
         * "x/app_deeplinks/trade/" gives "trade"; if the marker is absent the whole string is
         * kept, so "trade/" also gives "trade", and an unset key gives "".
         */
        fun getDeepLinkStartScreen(): String? {
            val deepLink = (getPreference().getString(PreferenceHelper.DEEP_LINK_START_SCREEN, ""))
                ?.substringAfter("/app_deeplinks/")?.trim('/')
            return deepLink
        }

        /**
         * Passing null makes putString remove the key, so the getter then returns "".
         */
        fun setDeepLinkStartScreen(value: String?) {
            getPreference().edit().putString(PreferenceHelper.DEEP_LINK_START_SCREEN, value).apply()
        }


        // The callers read these accessors as properties.
        @get:JvmName("tokenProperty") val token get() = getToken()
        /**
         * Each property's getter would compile to the same JVM name as the explicit getX()
         * function above it, so JvmName renames it to avoid the signature clash.
         */
        @get:JvmName("userNameProperty") val userName get() = getUserName()
        @get:JvmName("firebaseTokenProperty") val firebaseToken get() = getFirebaseToken()
        @get:JvmName("startDeviceCountryProperty") val start_device_country get() = getStart_device_country()
        @get:JvmName("launchCountProperty") val launchCount get() = getLaunchCount()
        @get:JvmName("rateUsLaterProperty") val rateUsLater get() = getRateUsLater()
        @get:JvmName("retaUsDontShowProperty") val retaUsDontShow get() = getRetaUsDontShow()
        @get:JvmName("lastVersionProperty") val last_version get() = getLast_version()
        /**
         * The setters are renamed for the same reason, since setRef_id and the other setX
         * functions already take those JVM names.
         */
        var ref_id
            @JvmName("refIdProperty") get() = getRef_id()
            @JvmName("refIdAssign") set(value) = setRef_id(value)
        var hasAccount
            @JvmName("hasAccountProperty") get() = getHasAccount()
            @JvmName("hasAccountAssign") set(value) = setHasAccount(value)
        var lastAuthRequestId
            @JvmName("lastAuthRequestIdProperty") get() = getLastAuthRequestId()
            @JvmName("lastAuthRequestIdAssign") set(value) = setLastAuthRequestId(value)
        var deepLinkStartScreen
            @JvmName("deepLinkStartScreenProperty") get() = getDeepLinkStartScreen()
            @JvmName("deepLinkStartScreenAssign") set(value) = setDeepLinkStartScreen(value)
        var subscriptionStartScreen
            @JvmName("subscriptionStartScreenProperty") get() = getSubscriptionStartScreen()
            @JvmName("subscriptionStartScreenAssign") set(value) = setSubscriptionStartScreen(value)
        var subscriptionStartTab
            @JvmName("subscriptionStartTabProperty") get() = getSubscriptionStartTab()
            @JvmName("subscriptionStartTabAssign") set(value) = setSubscriptionStartTab(value)

        // SAVER
        fun save(key: String, value: String) {
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // read straight after save already sees the new value.
            getPreference().edit().putString(key, value).apply()
        }

        /**
         * Stored as JSON so that userProfile() can parse it back; fields that Gson cannot
         * serialize are lost on the round trip.
         */
        fun save(key: String, value: UserProfile) {
            getPreference().edit().putString(key, Gson().toJson(value)).apply()
        }

        fun save(key: String, value: UserLocale) {
            getPreference().edit().putString(key, Gson().toJson(value)).apply()
        }

        fun save(key: String, value: Boolean) {
            getPreference().edit().putBoolean(key, value).apply()
        }

        fun save(key: String, value: Int) {
            getPreference().edit().putInt(key, value).apply()
        }

        fun save(key: String, value: Long) {
            getPreference().edit().putLong(key, value).apply()
        }

        /**
         * Removing a key makes the matching getter fall back to its default instead of returning
         * the last saved value.
         */
        fun clear(key: String) {
            getPreference().edit().remove(key).apply()
        }

}
