// Stand-in for Firebase Remote Config (not reachable here): only the members this app calls. There
// is no server: the values are the defaults read from the app's XML resource.
package com.google.firebase.remoteconfig

import android.app.Application
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, String>()

    /**
     * The settings are dropped here, as nothing is fetched; the real call keeps them for later
     * fetches.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    /** Reads `<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>`. */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val parsed = HashMap<String, String>()
        val parser = application().resources.getXml(resourceId)
        try {
            readDefaults(parser, parsed)
        } finally {
            parser.close()
        }
        synchronized(values) { values.putAll(parsed) }
        return Tasks.forResult(null)
    }

    /** Nothing to fetch here; the defaults stay active. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(true)

    /**
     * Only the defaults are looked up here; the real getString prefers activated fetched values
     * and falls back to the defaults.
     */
    fun getString(key: String): String = synchronized(values) { values[key] } ?: ""

    fun getLong(key: String): Long = getString(key).trim().toLongOrNull() ?: 0L

    fun getDouble(key: String): Double = getString(key).trim().toDoubleOrNull() ?: 0.0

    fun getBoolean(key: String): Boolean =
        getString(key).trim().lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    private fun readDefaults(parser: XmlResourceParser, into: MutableMap<String, String>) {
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> value = parser.text
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry") {
                        key?.let { into[it] = value ?: "" }
                        key = null
                        value = null
                    }
                    tag = null
                }
            }
            event = parser.next()
        }
    }

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance

        /** The app does not hand Firebase a context, so the running Application is looked up. */
        private fun application(): Application =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
    }
}
