/*
 * Holds a locale entry; androidLanguageCode and backLocale default to codeLocal when they are
 * omitted.
 */
package com.lanrevex.copytrade.utils

class UserLocale(
    val codeLocal: String,
    val languageTitle: String,
    val androidLanguageCode: String = codeLocal,
    val backLocale: String = codeLocal
)
