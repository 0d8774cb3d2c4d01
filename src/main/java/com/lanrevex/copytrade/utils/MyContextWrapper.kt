/*
 * Builds a Context whose resources use a given language. wrap first records the device's ISO3
 * country in Pref: start_device_country once, and device_country on each call that finds a
 * country. It then sets the JVM default locale and the configuration's locale and layout
 * direction. It returns a MyContextWrapper around a new configuration context, or around the
 * original context on devices before Jelly Bean MR1.
 */
package com.lanrevex.copytrade.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import com.lanrevex.copytrade.data.pref.Pref
import java.util.Locale
import java.util.MissingResourceException

class MyContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context, language: String): ContextWrapper {
            var context: Context = context
            val resources = context.resources
            val configuration = resources.configuration
            try {
                // start_device_country is written only while it is empty, so it keeps the first
                // country seen. getISO3Country throws MissingResourceException when no
                // three-letter code exists, and the value is then stored as empty.
                if (Pref.start_device_country.isEmpty()) {
                    Pref.save("start_device_country", Locale.getDefault().getISO3Country())
                }
            } catch (ex: MissingResourceException) {
                Pref.save("start_device_country", "")
            }
            try {
                val country = Locale.getDefault().getISO3Country()
                if (country.isNotEmpty()) {
                    Pref.save("device_country", country)
                }
            } catch (ex: MissingResourceException) {
                Pref.save("start_device_country", "")
            }
            val locale = Locale(language)
            // This changes the process-wide default, so later Locale.getDefault calls return a
            // locale with only a language and no country.
            Locale.setDefault(locale)
            configuration.setLocale(locale)
            configuration.setLayoutDirection(locale)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setSystemLocale(configuration, locale)
            } else {
                setSystemLocaleLegacy(configuration, locale)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // createConfigurationContext leaves the base context's resources as they were,
                // while the legacy branch updates the shared Resources in place.
                context = context.createConfigurationContext(configuration)
            } else {
                resources.updateConfiguration(configuration, resources.displayMetrics)
            }
            return MyContextWrapper(context)
        }

        private fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        private fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }
    }
}
