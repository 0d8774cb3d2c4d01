/*
 * Resolves the app's UI locale and the helpers built on it. currentLocale prefers the locale saved
 * in Pref; otherwise it matches the device language against possibleLocales and defaults to the
 * first entry. The language checks, context wrapping and RTL detection all read currentLocale.
 * getContextWrapper hands currentLocale's language code to MyContextWrapper, which applies it to a
 * new Context. domain is taken from AppConstant.LOCAL_DOMAINS instead.
 */
package com.lanrevex.copytrade.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import android.view.View
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.data.pref.Pref
import java.util.Locale

class LocalizationUtils {
    companion object {
        fun isIndonesian(): Boolean {
            return currentLocale?.codeLocal == "id"
        }

        fun isThai(): Boolean {
            return currentLocale?.codeLocal == "th"
        }

        fun getCurrentLocale(): UserLocale? = currentLocale

        @get:JvmName("currentLocaleValue")
        val currentLocale: UserLocale?
            get() {
                // A saved preference always wins over the device language, so the user's choice
                // holds when the system language changes.
                return if (Pref.preferredLocale() != null) {
                    Pref.preferredLocale()
                } else {
                    val lang = Locale.getDefault().language
                    getOurLocaleByCode(lang)
                }
            }

        /**
         * A linear search by androidLanguageCode. An unmatched code such as "fr" returns
         * possibleLocales[0], the English entry.
         */
        private fun getOurLocaleByCode(langCode: String): UserLocale {
            possibleLocales.forEach {
                if (it.androidLanguageCode == langCode) {
                    return it
                }
            }
            return possibleLocales[0]
        }

        fun getContextWrapper(base: Context): ContextWrapper {
            return MyContextWrapper.wrap(base, currentLocale?.androidLanguageCode.toString())
        }

        fun getDeviceLocale(): String {
            // From Android N the configuration holds a locale list, and index 0 is the primary
            // locale. Older versions expose a single locale field.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                App.context.resources.configuration.locales[0].language
            } else {
                App.context.resources.configuration.locale.language
            }
        }

        fun isRTL(): Boolean {
            // Sets the layout direction on the app's configuration from the current locale's
            // language code, then reads back the direction it resolved to.
            val configuration: Configuration = App.context.resources.configuration
            configuration.setLayoutDirection(Locale(currentLocale?.androidLanguageCode))
            return configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        }

        /**
         * Order matters here, because index 0 is the fallback that getOurLocaleByCode returns.
         */
        val possibleLocales: Array<UserLocale> = arrayOf(
            UserLocale("en", "English"),
            UserLocale("id", "Bahasa Indonesia", "in"),
            UserLocale("zh", "中文", backLocale = "cn"),
            UserLocale("ms", "Bahasa Melayu"),
            UserLocale("pt", "Português"),
            UserLocale("es", "Español"),
            UserLocale("th", "ภาษาไทย"),
            UserLocale("bn", "বাংলা ভাষা"),
            UserLocale("hi", "हिन्दी"),
            UserLocale("vi", "Tiếng Việt", backLocale = "vn"),
            UserLocale("pk", "اُردُو\u200e", "ur", backLocale = "pk"),
            UserLocale("tr", "Türkçe"),
        )

        /**
         * Recomputed on each read, so it follows changes to the user's country in Pref.
         */
        val domain: String
            get() = AppConstant.LOCAL_DOMAINS.getDomainWWW()

    }
}
